/*
 * Holds the message text of an error reply.
 */
package in.dorrovel.model;

public class ErrorResponse
{
    public String message;
}
