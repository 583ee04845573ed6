/*
 * Three server environments, DAILY, PRE and PROD, one per client.
 */
package cn.selberix.ucc.core.export.constants;

/**
 * The server environment a client works against; its name goes into preference file names.
 */
public enum EnvType {
    DAILY,
    PRE,
    PROD
}
