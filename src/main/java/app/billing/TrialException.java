/*
 * Checked exception whose message carries a numeric trial error code.
 */
package app.billing;

public class TrialException extends Exception {
    private String message;

    public TrialException(int error) {
        message = "LM Trial Err: " + error;
    }

    public String getMessage() {
        return message;
    }
}
