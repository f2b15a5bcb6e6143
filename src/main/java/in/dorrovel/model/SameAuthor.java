/*
 * Story summary listed as a CommentsAndSimilarStories row, with author, title, counts, tags and
 * hero image. It holds both raw userDorrovelScore strings and a UserDorrovelScoreHelper, and
 * nothing here keeps the two in step.
 */
package in.dorrovel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SameAuthor extends CommentsAndSimilarStories implements Serializable
{

	public Author author;

	public int commentCount;

	public ArrayList<String> comments;

	public String createdOn;

	public ArrayList<CustomTag> customTags;

	public String title;

	public boolean isFeatured;

	public String _id;

	public boolean isLikedByMe;

	public int likesCount;

	public int sharedCount;

	public ArrayList<String> userDorrovelScore;

	public UserDorrovelScoreHelper userDorrovelScoreHelper;

	public String heroImage;
}
