/*
 * Abstract base for strategies; it adds nothing to IStrategy.
 */
package cn.uc.downloadlib.strategy;

public abstract class AbsStrategy implements IStrategy {
}
