package lotus.studio.minimoviemaker;

/**
 * Fields are read and written by tag in AppData.tags. fontIndex indexes AppData.fonts.
 */
public class TextStyle {
	/** Use to save the style of a text
	 * 
	 */

	public String tag;
	public String text;
	public int textColor;
	public int shadowColor;
	public float opacity;
	public float shadowDistance;
	public int fontIndex;
}
