/*
 * Outer wrapper whose data field holds an EateriesAndFilters payload.
 */
package in.dorrovel.model;

public class EateriesResponse
{

    public EateriesAndFilters data;


}
