// Stand-in for the UC game SDK (not served by any registry): a call that needs an activity got none.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
