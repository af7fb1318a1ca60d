/*
 * Checked exception constructed with an integer error code.
 */
package app.availability;

final public class ErrorCodeException extends Exception {
    public ErrorCodeException(int errorCode) {
    }
}
