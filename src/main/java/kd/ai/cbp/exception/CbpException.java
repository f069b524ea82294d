/*
 * Unchecked error whose message is the code name, a colon, then the text, e.g. "REQUEST_FAIL:
 * ...".
 */
package kd.ai.cbp.exception;

public class CbpException extends RuntimeException {

    public CbpException(CbpCode code, String msg) {
        super(code + ": " + msg);
    }
}
