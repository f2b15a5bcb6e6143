/*
 * Question with its typed options, creation date and state. Two polls are equal exactly when their
 * _id strings match, and hashCode uses the same string, so they behave consistently in hash-based
 * collections.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class Poll
{
	public String _id;

	public String optionType;

	public ArrayList<Option> options;

	public String dateCreated;

	public String question;

	public boolean state;

	public long __v;

	@Override
	public boolean equals(Object obj) {
		// Requires an exact class match, so an instance of any subclass never equals a Poll.
		if (obj == null || obj.getClass() != getClass())
			return false;
		return this._id.equals(((Poll) obj)._id);
	}

	@Override
	public int hashCode() {
		return _id.hashCode();
	}

}
