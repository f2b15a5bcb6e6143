/*
 * Story summary listed as a CommentsAndSimilarStories row. It declares the same fields as
 * SameAuthor: author, title, counts, tags, hero image, like state, and both raw score strings and
 * a UserDorrovelScoreHelper.
 */
package in.dorrovel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SimilarStories extends CommentsAndSimilarStories implements Serializable
{

	public UserDorrovelScoreHelper userDorrovelScoreHelper;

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

	public String heroImage;


}
