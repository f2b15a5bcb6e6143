/*
 * Reports whether a requested handle is available, with a message.
 */
package in.dorrovel.model;

public class HandleCheckResponse
{
    public boolean isAvailable;

    public String message;
}
