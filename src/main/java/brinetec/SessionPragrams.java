/*
 * Holds one item's fields, read from a class_pragrams XML element and written back as one. The
 * constructor walks a pull parser from its current event and fills fields by child tag name. It
 * hands the name and title blocks to helpers that store each child element in mNameMap or
 * mTitleMap, keyed by tag name, and it stops at the closing class_pragrams tag. serializerPragrams
 * writes the same tag names back in a fixed order, and the parser accepts them in any order.
 */
package brinetec;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SessionPragrams {
	public String mFileName;
	public HashMap<String, String> mNameMap;
	public HashMap<String, String> mTitleMap;
	public String mPakagename;
	public int mVersion;
	public int mInstalledVersion;
	public String mPermission;
	public String mState;
	public String mIcon;
	public int mActCount;
	public String mTime;
	public String mSize;
	public String mShowState;
	public int mControlState;

	/**
	 * Parsing starts at whatever event the parser is on, so the caller must place it at or before
	 * the opening class_pragrams tag. After nextText the parser rests on that element's END_TAG,
	 * and the next() at the bottom steps past it. Fields whose tags never appear keep null or 0.
	 * An XmlPullParserException or IOException prints a stack trace and ends construction with
	 * whatever was read so far.
	 */
	public SessionPragrams(XmlPullParser parser) {
		mNameMap = new HashMap<String, String>();
		mTitleMap = new HashMap<String, String>();
		int event = 0;
		try {
			for (;;) {
				event = parser.getEventType();
				switch (event) {
				case XmlPullParser.START_TAG:
					String start_tag_name = parser.getName();
					if ("fileName".equals(start_tag_name)) {
						mFileName = parser.nextText();
						Log.d("SessionPragrams", "fileName=" + mFileName);
					} else if ("name".equals(start_tag_name)) {
						pullParserName(parser);
					} else if ("version".equals(start_tag_name)) {
						String tmp = parser.nextText();
						// Null or empty text leaves the field at 0. Non-numeric text throws
						// NumberFormatException, which neither catch clause handles, so it
						// propagates out of the constructor.
						if (tmp != null && !tmp.equals("")) {
							mVersion = Integer.parseInt(tmp);
						}
						Log.d("SessionPragrams", "mVersion=" + mVersion);
					} else if ("installedVersion".equals(start_tag_name)) {
						String tmp = parser.nextText();
						if (tmp != null && !tmp.equals("")) {
							mInstalledVersion = Integer.parseInt(tmp);
						}
						Log.d("SessionPragrams", "mInstalledVersion="
								+ mInstalledVersion);
					} else if ("pakagename".equals(start_tag_name)) {
						mPakagename = parser.nextText();
						Log.d("SessionPragrams", "mPakagename=" + mPakagename);
					} else if ("state".equals(start_tag_name)) {
						mState = parser.nextText();
						Log.d("SessionPragrams", "mState=" + mState);
					} else if ("icon".equals(start_tag_name)) {
						mIcon = parser.nextText();
						Log.d("SessionPragrams", "mIcon=" + mIcon);
					} else if ("actCount".equals(start_tag_name)) {
						String tmp = parser.nextText();
						if (tmp != null && !tmp.equals("")) {
							mActCount = Integer.parseInt(tmp);
						}
						Log.d("SessionPragrams", "mActCount=" + mActCount);
					} else if ("time".equals(start_tag_name)) {
						mTime = parser.nextText();
					} else if ("extr".equals(start_tag_name)) {
						pullParserExtr(parser);
					} else if ("size".equals(start_tag_name)) {
						mSize = parser.nextText();
					} else if ("title".equals(start_tag_name)) {
						pullParserTitle(parser);
					} else if ("permission".equals(start_tag_name)) {
						mPermission = parser.nextText();
					} else {
						Log.d("SessionPragrams", ">>>>>>>>>>>>>>>>>>>>>>else="
								+ start_tag_name);
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag_name = parser.getName();
					// Only this closing tag ends parsing; the loop steps over the closing tags of
					// other elements.
					if ("class_pragrams".equals(end_tag_name)) {
						return;
					}
					break;
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called with the parser on the opening name tag; the first next() moves inside it. Each child
	 * element becomes one entry, e.g. <en>Tree</en> gives en→Tree, and a repeated tag replaces the
	 * earlier value. The method returns on the closing name tag and leaves the parser there for
	 * the caller's next(). Any exception, including nextText meeting a child with nested elements,
	 * ends it quietly and keeps the entries read so far.
	 */
	private void pullParserName(XmlPullParser xmlPullParser) {
		try {
			int evenType = xmlPullParser.next();
			for (;;) {
				switch (evenType) {
				case XmlPullParser.START_TAG:
					String tag_name = xmlPullParser.getName();
					String name = xmlPullParser.nextText();
					Log.d("SessionPragrams", tag_name + ":" + name);
					mNameMap.put(tag_name, name);
					break;
				case XmlPullParser.END_TAG:
					String end_tag_name = xmlPullParser.getName();
					if (end_tag_name.equals("name")) {
						return;
					}
					break;
				}
				evenType = xmlPullParser.next();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Works like pullParserName, but fills mTitleMap and stops at the closing title tag.
	 */
	private void pullParserTitle(XmlPullParser xmlPullParser) {
		try {
			int evenType = xmlPullParser.next();
			for (;;) {
				switch (evenType) {
				case XmlPullParser.START_TAG:
					String tag_name = xmlPullParser.getName();
					String name = xmlPullParser.nextText();
					Log.d("SessionPragrams", "title=" + tag_name + ":" + name);
					mTitleMap.put(tag_name, name);
					break;
				case XmlPullParser.END_TAG:
					String end_tag_name = xmlPullParser.getName();
					if (end_tag_name.equals("title")) {
						return;
					}
					break;
				}
				evenType = xmlPullParser.next();
			}
		} catch (Exception e) {
		}
	}

	private void pullParserExtr(XmlPullParser xmlPullParser) {

	}

	/**
	 * Writes one child per map entry, named by its key, so pullParserName reads the entries back
	 * into the same map. The children come out in HashMap iteration order.
	 */
	private void serializerName(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.startTag("", "name");
		for (String key : mNameMap.keySet()) {
			serializer.startTag("", key);
			serializer.text(mNameMap.get(key));
			serializer.endTag("", key);
			Log.d("key", ">>>>" + key);
			Log.d("key", "..." + mNameMap.get(key));
			Log.d("key", ">>>>" + key);
		}

		serializer.endTag("", "name");
	}

	private void serializerTitle(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.startTag("", "title");
		for (String key : mTitleMap.keySet()) {
			serializer.startTag("", key);
			serializer.text(mTitleMap.get(key));
			serializer.endTag("", key);
			Log.d("key", "title>>>>" + key);
			Log.d("key", "title..." + mTitleMap.get(key));
			Log.d("key", "title>>>>" + key);
		}

		serializer.endTag("", "title");
	}

	/**
	 * The closing class_pragrams tag written last is what ends the constructor's loop when this
	 * output is parsed again. Integers go out as decimal text that Integer.parseInt turns back
	 * into numbers. The extr element is written empty. mShowState and mControlState are neither
	 * written nor read.
	 */
	public void serializerPragrams(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.startTag("", "class_pragrams");
		serializer.startTag("", "fileName");
		serializer.text(mFileName);
		serializer.endTag("", "fileName");
		serializerName(serializer);
		serializerTitle(serializer);
		serializer.startTag("", "permission");
		serializer.text(mPermission);
		serializer.endTag("", "permission");
		serializer.startTag("", "version");
		serializer.text(mVersion + "");
		serializer.endTag("", "version");
		serializer.startTag("", "installedVersion");
		serializer.text(mInstalledVersion + "");
		serializer.endTag("", "installedVersion");
		serializer.startTag("", "pakagename");
		serializer.text(mPakagename);
		serializer.endTag("", "pakagename");
		serializer.startTag("", "size");
		serializer.text(mSize);
		serializer.endTag("", "size");
		serializer.startTag("", "state");
		serializer.text(mState);
		serializer.endTag("", "state");
		serializer.startTag("", "icon");
		serializer.text(mIcon);
		serializer.endTag("", "icon");
		serializer.startTag("", "actCount");
		serializer.text(mActCount + "");
		serializer.endTag("", "actCount");
		serializer.startTag("", "time");
		serializer.text(mTime);
		serializer.endTag("", "time");
		serializer.startTag("", "extr");
		serializer.text("");
		serializer.endTag("", "extr");
		serializer.endTag("", "class_pragrams");
	}
}
