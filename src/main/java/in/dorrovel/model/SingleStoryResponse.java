/*
 * Wrapper whose data field holds one story with related lists.
 */
package in.dorrovel.model;

public class SingleStoryResponse {

    public SingleStoryWithSimilar data;

}
