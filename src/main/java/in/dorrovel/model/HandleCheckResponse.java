package in.dorrovel.model;

/**
 * isAvailable gives the answer, and message is separate text alongside it.
 */
public class HandleCheckResponse
{
    public boolean isAvailable;

    public String message;
}
