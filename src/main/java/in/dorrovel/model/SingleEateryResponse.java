/*
 * Wraps one SingleEateryWithSimilar payload in data.
 */
package in.dorrovel.model;

public class SingleEateryResponse {

    public SingleEateryWithSimilar data;
}
