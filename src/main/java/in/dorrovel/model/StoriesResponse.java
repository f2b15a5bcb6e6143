/*
 * Wrapper whose data field holds stories, filters and a poll.
 */
package in.dorrovel.model;

public class StoriesResponse {

    public StoriesAndFilters data;
}
