/*
 * Pairs a user's Profile with the list of that user's Photo entries.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class GetProfileResponse
{
    public ArrayList<Photo> photos;

    public Profile user;
}
