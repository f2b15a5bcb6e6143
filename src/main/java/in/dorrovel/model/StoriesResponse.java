package in.dorrovel.model;

/**
 * Wrapper whose only content is data, which stays null until assigned.
 */
public class StoriesResponse {

    public StoriesAndFilters data;
}
