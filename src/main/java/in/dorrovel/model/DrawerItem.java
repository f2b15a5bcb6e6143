/*
 * Describes one drawer row: an icon given either as a resource id or as an image string, a label,
 * notification count text and a profile marker.
 */
package in.dorrovel.model;

public class DrawerItem
{
	public int mImgSrc;

	public String mImageSrc, mItemName, mNotificationCount;

	public boolean isProfile;
	public DrawerItem(int mImgSrc, String mItemName,String mNotificationCount,boolean isProfile) {
		this.mImgSrc = mImgSrc;
		this.mItemName = mItemName;
		this.mNotificationCount = mNotificationCount;
		this.isProfile = isProfile;
	}

	/**
	 * Leaves mImgSrc at 0, while the other constructor leaves mImageSrc null, so the unset source
	 * tells which one was given.
	 */
	public DrawerItem(String mImageSrc, String mItemName, String mNotificationCount, boolean isProfile) {
		this.mImageSrc = mImageSrc;
		this.mItemName = mItemName;
		this.mNotificationCount = mNotificationCount;
		this.isProfile = isProfile;
	}
}
