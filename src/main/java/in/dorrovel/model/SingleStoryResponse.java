package in.dorrovel.model;

/**
 * Holds the single story payload under data, which stays null until assigned.
 */
public class SingleStoryResponse {

    public SingleStoryWithSimilar data;

}
