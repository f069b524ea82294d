/*
 * Error codes placed in front of a CbpException's message; REQUEST_FAIL is the sole constant.
 */
package kd.ai.cbp.exception;

public enum CbpCode {
    REQUEST_FAIL
}
