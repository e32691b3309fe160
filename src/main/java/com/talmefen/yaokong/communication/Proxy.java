/*
 * Defines the text protocol between a phone and the device it controls. It holds integer command
 * codes, genrate to turn a Data into a command string, and parse to turn a received string back
 * into a Data or a typed subclass. Each Data carries a type code and an untyped extras list whose
 * positions the subclass getters read, so the order genrate writes fields and parse reads them
 * must match. Broadcast helpers build and read the "tvatatv::mac::name::version" discovery
 * message. Parsing is lenient: bad numbers become 0, and unrecognized text yields a Data of type
 * NOTHING.
 */
package com.talmefen.yaokong.communication;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * 通讯协议类
 */
public class Proxy {
	
	/* 与手机通讯的端口号V1 */
	@Deprecated
	public static final int PORT_RECEIVE_V1 = 30002;
	@Deprecated
	public static final int PORT_BROADCAST_V1 = 30003;

	/* 与手机通讯的端口号V2 */
	public static final int PORT_RECEIVE_V2 = 30004;
	/**
	 * Same number as PORT_BROADCAST_V1, so only the receive port differs between the two protocol
	 * versions.
	 */
	public static final int PORT_BROADCAST_V2 = 30003;

	/* 版本号 */
	public static final int VERSION = 2;

	/** 什么都不做 */
	public static final int NOTHING = 0;

	/** 连接 */
	public static final int CONNECT = 1;

	/** 断开连接 */
	public static final int DISCONNECT = 2;

	/** 推送视频 */
	public static final int PUSH_VIDEO = 3;

	/** 推送视频 */
	public static final int PUSH_LOCAL_VIDEO = 5;

	/** 推送图片 */
	public static final int PUSH_LOCAL_PICTURE = 6;

	/** 推送音乐 */
	public static final int PUSH_LOCAL_AUDIO = 7;

	/** 推送应用 */
	public static final int PUSH_LOCAL_APK = 8;

	/** 播放推送的内容 */
	public static final int TRANS_TV = 13;

	/* 导航键相关KEY */
	public static final int BASIC_UP = 17;
	public static final int BASIC_DOWM = 18;
	public static final int BASIC_LEFT = 19;
	public static final int BASIC_RIGHT = 20;
	public static final int BASIC_OK = 21;
	public static final int BASIC_BACK = 22;
	public static final int BASIC_HOME = 23;
	public static final int BASIC_MENU = 24;
	public static final int BASIC_SEARCH = 25;
	public static final int BASIC_VOL_UP = 26;
	public static final int BASIC_VOL_DOWN = 27;
	public static final int BASIC_POWER = 28;
	public static final int BASIC_PHOTO = 29;
	public static final int BASIC_HANG_UP = 30;
	public static final int BASIC_HANG_OFF = 31;
	public static final int BASIC_MUTE = 32;

	/** 播放手势：播放下一个 */
	public static final int PLAY_NEXT = 37;

	/** 播放手势：播放上一个 */
	public static final int PLAY_PREV = 38;

	/** 播放手势：快进 */
	public static final int PLAY_FAST_FORWARD = 39;

	/** 播放手势：快退 */
	public static final int PLAY_FAST_RETURN = 40;

	/** 播放手势：暂停 */
	public static final int PLAY_PAUSE = 41;

	/** 播放手势：停止 */
	public static final int PLAY_STOP = 42;

	/** 播放手势：开始播放 */
	public static final int PLAY_START = 43;

	/** 大鼠标相关 */
	public static final int MOUSE_HIDE = 56;
	public static final int MOUSE_RESET = 57;

	/** 浏览器：发送URL */
	public static final int BROWSER = 64;

	public static final int INPUT = 65;

	/** 按键消息类型 */
	public static final int BASIC_KEY = 100;

	/** 启动应用 */
	public static final int START_ACTIVITY = 101;

	/* 触摸屏相关 */
	public static final int TOUCH_DOWN = 72;
	public static final int TOUCH_UP = 73;
	public static final int TOUCH_CLICK = 74;
	public static final int TOUCH_MOVE = 75;

	/**
	 * 命令生成
	 */

	public static String genrate(Data data) {

		// Fixed words come out for keys and gestures, and codes with arguments join their extras
		// in list order with ':' or '::'. Cases that check extras.size() fall through to "" when
		// there are too few items, as do unknown codes. Cases without a size check need extras to
		// hold the items, or get(0) throws.
		switch (data.type) {
		case CONNECT:
			if (data.extras.size() >= 2) {
				String ip = (String) data.extras.get(0);
				String device_name = (String) data.extras.get(1);
				return "connect:" + ip + ":" + device_name;
			}
			break;
		case DISCONNECT:
			if (data.extras.size() >= 1) {
				String ip = (String) data.extras.get(0);
				return "disconnect:" + ip;
			}
			break;
		case PUSH_VIDEO:
			if (data.extras.size() >= 3) {
				String url = (String) data.extras.get(0);
				String json = (String) data.extras.get(1);
				String seek = (String) data.extras.get(2);
				// Example: url "u", json "{}", seek "30" give "talmefen:1::u::{}::30"; the '::'
				// separator leaves single colons inside the url intact when parse splits.
				return String.format("talmefen:1::%s::%s::%s", url, json, seek);
			}
		case PUSH_LOCAL_VIDEO:
			// Sub-codes 20 to 23 after "talmefen:" are what parse reads back with substring(9, 11)
			// to choose the local media type.
			return String.format("talmefen:20:%s", data.extras.get(0));
		case PUSH_LOCAL_PICTURE:
			return String.format("talmefen:21:%s", data.extras.get(0));
		case PUSH_LOCAL_AUDIO:
			return String.format("talmefen:22:%s", data.extras.get(0));
		case PUSH_LOCAL_APK:
			return String.format("talmefen:23:%s", data.extras.get(0));
		case TRANS_TV:
			return String.format("talmefen:3:%s", data.extras.get(0));

		case BASIC_KEY:
			// The item must be an Integer; any other boxed type here throws ClassCastException.
			return "key:" + ((Integer) data.extras.get(0)).intValue();
		case BASIC_BACK:
			return "back";
		case BASIC_MENU:
			return "menu";
		case BASIC_HOME:
			return "home";
		case BASIC_OK:
			return "center";
		case BASIC_LEFT:
			return "left";
		case BASIC_RIGHT:
			return "right";
		case BASIC_UP:
			return "up";
		case BASIC_DOWM:
			return "down";
		case BASIC_SEARCH:
			return "search";
		case BASIC_VOL_UP:
			return "volup";
		case BASIC_VOL_DOWN:
			return "voldown";
		case BASIC_MUTE:
			return "mute";
		case PLAY_NEXT:
			return "tvataplaynext";
		case PLAY_PREV:
			return "tvataplayprev";
		case PLAY_FAST_FORWARD:
			return "tvataplayff";
		case PLAY_FAST_RETURN:
			return "tvataplayfr";

		case TOUCH_MOVE:
			if (data.extras.size() >= 3) {
				// Float objects print through Float.toString, e.g. 12.5f becomes "12.5", which
				// safeFloat reads back.
				Float x = (Float) data.extras.get(0);
				Float y = (Float) data.extras.get(1);
				Float lmd = (Float) data.extras.get(2);
				return "smove:" + x + ":" + y + ":" + lmd;
			}
			break;

		case TOUCH_DOWN:
			if (data.extras.size() >= 2) {
				Float x = (Float) data.extras.get(0);
				Float y = (Float) data.extras.get(1);
				return "sdown:" + x + ":" + y;
			}
			break;
		case TOUCH_UP:
			if (data.extras.size() >= 2) {
				Float x = (Float) data.extras.get(0);
				Float y = (Float) data.extras.get(1);
				return "sup:" + x + ":" + y;
			}
			break;
		case TOUCH_CLICK:
			return "sclick";
		case BROWSER:
			return String.format("browser::%s", data.extras.get(0));
		case START_ACTIVITY:
			// Joins flag, package and class name with ':', so none of them may contain ':' or
			// parse's split would shift the fields.
			return "activijy:" + data.extras.get(0) + ":" + data.extras.get(1) + ":" + data.extras.get(2);
		default:
			break;
		}

		return "";
	}

	/**
	 * 解析命令
	 */

	public static Data parse(String content) {

		// Prefixes and exact words are tried in a fixed order, and the first branch that matches
		// wins even if its part-count check then fails, in which case the NOTHING Data is
		// returned. content must not be null.
		Data data = new Data();

		// Both prefixes share this branch; "disconnect" does not start with "connect", so the
		// startsWith test below tells them apart.
		if (content.startsWith("connect") || content.startsWith("disconnect")) {
			String[] strs = content.split(":");
			data = new Data();
			if (content.startsWith("connect") && strs.length >= 3) {
				data = new Data(CONNECT, Arrays.asList(new Object[] { strs[1], strs[2] }));
			} else if (strs.length >= 2) {
				data = new Data(content.startsWith("disconnect") ? DISCONNECT : CONNECT, Arrays.asList(new Object[] { strs[1] }));
			}
		} else if (content.equals("up")) {
			data = new Data(BASIC_UP);
		} else if (content.equals("down")) {
			data = new Data(BASIC_DOWM);
		} else if (content.equals("left")) {
			data = new Data(BASIC_LEFT);
		} else if (content.equals("right")) {
			data = new Data(BASIC_RIGHT);
		} else if (content.equals("center")) {
			data = new Data(BASIC_OK);
		} else if (content.equals("back")) {
			data = new Data(BASIC_BACK);
		} else if (content.equals("home")) {
			data = new Data(BASIC_HOME);
		} else if (content.equals("menu")) {
			data = new Data(BASIC_MENU);
		} else if (content.equals("search")) {
			data = new Data(BASIC_SEARCH);
		} else if (content.startsWith("key")) {
			Log.i("parse", "发送指令为：" + content);
			String strs[] = content.split(":");
			if (strs.length >= 2) {
				Log.i("parse", "指令值为：" + strs[1]);
				data = new KeyDownData(safeInt(strs[1]));
			}
		} else if (content.startsWith("activijy")) {
			String strs[] = content.split(":");
			if (strs.length >= 4) {
				Log.i("parse", "指令值为：" + strs[1]);
				data = new ActivityData(strs[1], strs[2], strs[3]);
			}
		} else if (content.startsWith("talmefen:1")) {
			// talmefen:1::url::json::{seekto}
			String strs[] = content.split("::", 4);
			// The limit of 4 keeps any "::" after the json inside the seek field; with only three
			// parts the seek defaults to 0.
			if (strs.length >= 4) {
				data = new PushVideoData(strs[1], strs[2], strs[3]); // url,
																		// json,
																		// seekto
			} else if (strs.length >= 3) {
				data = new PushVideoData(strs[1], strs[2], 0); // url, json,
																		// seekto
			}
		} else if (content.startsWith("talmefen:2") && content.length() >= 12) {
			// "talmefen:" is nine characters, so indices 9 and 10 hold the two sub-code digits and
			// the link starts after the colon at index 11; e.g. "talmefen:21:/a.jpg" gives sub
			// "21" and link "/a.jpg". The length check of 12 allows an empty link, and an unknown
			// sub-code leaves the NOTHING Data.
			String sub = content.substring(9, 11);
			String linkUrl = content.substring(12);
			if (sub != null && linkUrl != null) {
				if (sub.equals("20")) {
					data = new LocalVideoData(linkUrl);
				} else if (sub.equals("21")) {
					data = new LocalPictureData(linkUrl);
				} else if (sub.equals("22")) {
					data = new LocalMusicData(linkUrl);
				} else if (sub.equals("23")) {
					data = new LocalApkData(linkUrl);
				}
			}
		} else if (content.startsWith("talmefen:3")) {
			// talmefen:3:{url}
			String strs[] = content.split(":", 3);
			if (strs.length >= 3) {
				data = new Data(TRANS_TV, Arrays.asList(new Object[] { strs[2] }));
			}
		} else if (content.equals("volup")) {
			data = new Data(BASIC_VOL_UP);
		} else if (content.equals("voldown")) {
			data = new Data(BASIC_VOL_DOWN);
		} else if (content.equals("mute")) {
			data = new Data(BASIC_MUTE);
		} else if (content.equals("tvataplayprev")) {
			data = new Data(PLAY_PREV);
		} else if (content.equals("tvataplaynext")) {
			data = new Data(PLAY_NEXT);
		} else if (content.equals("tvataplayff")) {
			data = new Data(PLAY_FAST_FORWARD);
		} else if (content.equals("tvataplayfr")) {
			data = new Data(PLAY_FAST_RETURN);
		} else if (content.equals("hidemouse")) {
			data = new Data(MOUSE_HIDE);

		} else if (content.equals("resetmouse")) {
			data = new Data(MOUSE_RESET);
		} else if (content.startsWith("sdown")) {
			// Fewer than three parts give a NOTHING Data here, while "sup" below still returns a
			// MouseUpData at (0, 0); unparsable numbers become 0 in both.
			String[] strs = content.split(":", 3);
			data = new Data();
			if (strs.length >= 3) {
				Float x = safeFloat(strs[1]);
				Float y = safeFloat(strs[2]);
				data = new MouseDownData(x, y);
			}
		} else if (content.startsWith("sup")) {
			String[] strs = content.split(":", 3);
			Float x = 0f, y = 0f;
			if (strs.length >= 3) {
				x = safeFloat(strs[1]);
				y = safeFloat(strs[2]);
			}
			data = new MouseUpData(x, y);
		} else if (content.equals("sclick")) {
			data = new Data(TOUCH_CLICK);
		} else if (content.startsWith("smove")) {
			// Needs four parts (x, y and lmd); with fewer, the NOTHING Data stands.
			String[] strs = content.split(":", 4);
			data = new Data();
			if (strs.length >= 4) {
				Float x = safeFloat(strs[1]);
				Float y = safeFloat(strs[2]);
				Float lmd = safeFloat(strs[3]);
				data = new MouseMoveData(x, y, lmd);
			}
		} else if (content.startsWith("browser")) {
			String url = "";
			// Splitting once on "::" keeps the rest of the text, colons included, as the url;
			// "browser" alone gives an empty url.
			String[] strs = content.split("::", 2);
			if (strs.length >= 2) {
				url = strs[1];
			}
			data = new BrowserData(url);
		}

		return data;
	}

	/**
	 * Returns 0 for text Float.parseFloat rejects, after printing the stack trace, so a bad
	 * coordinate reads as 0 instead of ending the parse.
	 */
	private static float safeFloat(String string) {
		float x = 0.0f;
		try {
			x = Float.parseFloat(string);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return x;
	}

	/**
	 * Works as safeFloat does, for integers; used for key codes and the broadcast version.
	 */
	private static int safeInt(String string) {
		int x = 0;
		try {
			x = Integer.parseInt(string);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return x;
	}

	/**
	 * Base message: a type code plus extras whose meaning depends on position and type. The
	 * subclasses below only fix that layout and cast items back out in their getters.
	 */
	public static class Data {
		public int type = NOTHING;
		/**
		 * Null when built through the first two constructors; genrate reads it only for codes that
		 * take arguments.
		 */
		List<Object> extras;

		public Data() {
		}

		public Data(int type) {
			this.type = type;
		}

		/**
		 * Lists from Arrays.asList, as the subclasses pass, are fixed-size, so items can be
		 * replaced but not added.
		 */
		public Data(int type, List<Object> extras) {
			super();
			this.type = type;
			this.extras = extras;
		}

		public boolean isEmpty() {
			return type == NOTHING;
		}
	}

	@Deprecated
	public static class ConnectData extends Data {

		/**
		 * Same layout as genrate's CONNECT case reads: [ip, device name].
		 */
		public ConnectData(String ip, String deviceName) {
			super(CONNECT, Arrays.asList(new Object[] { ip, deviceName }));
		}

	}

	@Deprecated
	public static class DisconnectData extends Data {

		public DisconnectData(String address) {
			super(DISCONNECT, Arrays.asList(new Object[] { address }));
		}

	}

	public static class LocalMusicData extends Data {
		public LocalMusicData(String linkUrl) {
			super(PUSH_LOCAL_AUDIO, Arrays.asList(new Object[] { linkUrl }));
		}

		public String getLinkUrl() {
			return (String) this.extras.get(0);
		}
	}

	public static class LocalApkData extends Data {
		public LocalApkData(String linkUrl) {
			super(PUSH_LOCAL_APK, Arrays.asList(new Object[] { linkUrl }));
		}

		public String getLinkUrl() {
			return (String) this.extras.get(0);
		}
	}

	public static class LocalPictureData extends Data {
		public LocalPictureData(String linkUrl) {
			super(PUSH_LOCAL_PICTURE, Arrays.asList(new Object[] { linkUrl }));
		}

		public String getLinkUrl() {
			return (String) this.extras.get(0);
		}
	}

	public static class LocalVideoData extends Data {
		public LocalVideoData(String linkUrl) {
			super(PUSH_LOCAL_VIDEO, Arrays.asList(new Object[] { linkUrl }));
		}

		public String getLinkUrl() {
			return (String) this.extras.get(0);
		}
	}

	public static class PushVideoData extends Data {
		public PushVideoData(String url, String json, int seekTo) {
			// Stores the seek as text so every extra genrate formats is a String; e.g. 30 becomes
			// "30".
			this(url, json, seekTo + "");
		}

		PushVideoData(String url, String json, String seekTo) {
			super(PUSH_VIDEO, Arrays.asList(new Object[] { url, json, seekTo }));
		}

		public String getUrl() {
			return (String) this.extras.get(0);
		}

		public String getJson() {
			return (String) this.extras.get(1);
		}

		public int getSeekTo() {
			// Throws NumberFormatException if the seek text, as parse copied it, is not an
			// integer; parse does not check it.
			String seekTo = (String) this.extras.get(2);
			return Integer.parseInt(seekTo);
		}

	}

	public static class KeyDownData extends Data {
		public KeyDownData(int key) {
			// genrate's BASIC_KEY case casts this item to Integer, so the key must be boxed as
			// Integer.
			super(BASIC_KEY, Arrays.asList(new Object[] { new Integer(key) }));
		}

		public int getKey() {
			return ((Integer) this.extras.get(0)).intValue();
		}
	}

	public static class ActivityData extends Data {
		public ActivityData(String flag, String packagename, String classname) {
			super(START_ACTIVITY, Arrays.asList(new Object[] { flag, packagename, classname }));
		}
		
		public String getflag() {
			return (String) this.extras.get(0);
		}
		public String getpackagename() {
			return (String) this.extras.get(1);
		}
		public String getclassname() {
			return (String) this.extras.get(2);
		}
	}
	
	
	public static class MouseUpData extends Data {
		public MouseUpData(float x, float y) {
			// The floats autobox to Float, the type genrate's touch cases and these getters cast
			// to.
			super(TOUCH_UP, Arrays.asList(new Object[] { x, y }));
		}

		public float getX() {
			return ((Float) this.extras.get(0)).floatValue();
		}

		public float getY() {
			return ((Float) this.extras.get(1)).floatValue();
		}
	}

	public static class MouseDownData extends Data {
		public MouseDownData(float x, float y) {
			super(TOUCH_DOWN, Arrays.asList(new Object[] { x, y }));
		}

		public float getX() {
			return ((Float) this.extras.get(0)).floatValue();
		}

		public float getY() {
			return ((Float) this.extras.get(1)).floatValue();
		}
	}

	public static class MouseMoveData extends Data {
		public MouseMoveData(float x, float y, float lmd) {
			// lmd is carried through unchanged as the third item of "smove:x:y:lmd".
			super(TOUCH_MOVE, Arrays.asList(new Object[] { x, y, lmd }));
		}

		public float getX() {
			return ((Float) this.extras.get(0)).floatValue();
		}

		public float getY() {
			return ((Float) this.extras.get(1)).floatValue();
		}

		public float getLmd() {
			return ((Float) this.extras.get(2)).floatValue();
		}
	}

	/**
	 * 浏览器Data
	 */
	public static class BrowserData extends Data {
		public String getUrl() {
			return (String) this.extras.get(0);
		}

		public BrowserData(String url) {
			super(BROWSER, Arrays.asList(new Object[] { url }));
		}
	}

	/** 生成广播信息 */
	public static String generateBroadcastMsg(String mac, String name) {
		// Example: mac "m", name "TV" give "tvatatv::m::TV::2", which parseBroadcastMsg reads
		// back.
		return String.format("tvatatv::%s::%s::%d", mac, name, VERSION);
	}

	/** 接受服务器广播信息 */
	public static ServerInfo parseBroadcastMsg(String msg) {
		// Returns null when the message has fewer than three '::' parts; only the part count is
		// checked. With exactly three parts the version stays 0, and a non-numeric version becomes
		// 0 through safeInt.
		ServerInfo serverInfo = new ServerInfo();
		String[] strs = msg.split("::");
		if (strs.length >= 3) {
			serverInfo.mac = strs[1];
			serverInfo.deviceName = strs[2];
			if (strs.length >= 4) {
				serverInfo.version = safeInt(strs[3]);
			}
		} else {
			serverInfo = null;
		}
		return serverInfo;
	}

	/**
	 * parseBroadcastMsg fills mac, deviceName and version, and leaves ip and time at their
	 * defaults.
	 */
	public static class ServerInfo {
		public String mac = "";
		public String deviceName = "";
		public String ip = "";
		public int version = 0;
		public long time = 0;

		@Override
		public String toString() {
			return "ServerInfo [mac=" + mac + ", deviceName=" + deviceName + ", ip=" + ip + ", version=" + version + ", time=" + time + "]";
		}

	}
}
