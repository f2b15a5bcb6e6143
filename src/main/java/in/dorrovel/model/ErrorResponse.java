package in.dorrovel.model;

/**
 * Only a message string is carried, and no status code is held here.
 */
public class ErrorResponse
{
    public String message;
}
