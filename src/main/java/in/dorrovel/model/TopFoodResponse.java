/*
 * Wrapper whose data field holds top foods, filters and a poll.
 */
package in.dorrovel.model;

public class TopFoodResponse {

    public TopFoodAndFilter data;


}
