/*
 * Unchecked exception, so methods that throw it need not declare it.
 */
package in.dorrovel.helper;

public class DorrovelException extends RuntimeException {
    public DorrovelException() {
        super();
    }

    public DorrovelException(String detailMessage) {
        super(detailMessage);
    }
}
