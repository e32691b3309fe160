/*
 * Turns an XML string into a Message using an XmlPull parser. parseCenter skips to the first
 * message start tag and passes the parser, still on that tag, to parseMessage. parseMessage copies
 * the tag's attributes into a new Message, attaches body text, a received receipt and a request
 * from its children, and returns at the message end tag. The parser factory is created once and
 * cached in a static field. Any parse failure yields null.
 */
package com.iqiyi.nexus.util;

import android.text.TextUtils;

import com.iqiyi.hcim.utils.NumUtils;
import com.iqiyi.nexus.packet.Message;
import com.iqiyi.nexus.packet.XmlMessageReceipt;
import com.iqiyi.nexus.packet.XmlMessageRequest;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 简单解析实
 * 
 */
public class XmlParserUtils {

	/**
	 * Returns null when the text has no message element or when parsing throws. The exception is
	 * only printed, and because the assignment from parseMessage never completes, the initial null
	 * is returned.
	 */
	public static Message parseCenter(String body) {
		Message message = null;
		try {
			factory = (factory != null) ? factory
					: XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(body));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String startTagName = parser.getName();
					// Stops at the first message tag at any depth, so nothing after that element
					// is read.
					if ("message".equals(startTagName)) {
						message = parseMessage(parser);
						return message;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	private static XmlPullParserFactory factory;

	/**
	 * Expects the parser on the message start tag, so the first pass builds the Message, and a
	 * later message start tag would replace it. Returns null if the document ends before a message
	 * end tag.
	 */
	private static Message parseMessage(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		Message message = null;
		int eventType = parser.getEventType();
		boolean done = false;
		while (!done) {
			switch (eventType) {
			case XmlPullParser.END_DOCUMENT:
				done = true;
				break;
			case XmlPullParser.START_TAG:
				String startTagName = parser.getName();
				if ("message".equals(startTagName)) {
					message = new Message();
					Message.Type type = Message.Type
							.fromString(parser.getAttributeValue("", "type"));
					message.setType(type);
					message.setDate(NumUtils.parseLong(parser
							.getAttributeValue("", "date")));
					String pid = parser.getAttributeValue("", "id");
					message.setPacketID(pid == null ? "ID_NOT_AVAILABLE" : pid);
					message.setTo(parser.getAttributeValue("", "to"));
					message.setFrom(parser.getAttributeValue("", "from"));
					message.setAckid(parser.getAttributeValue("", "ackid"));
					message.setMsgId(parser.getAttributeValue("", "messageid"));
					// A non-empty storeId attribute overrides group_messageid. With
					// group_messageid="5" and storeId="7" the parsed store id is 7, and with
					// storeId absent or empty it is 5.
					String storeId = parser.getAttributeValue("",
							"group_messageid");
					String groupStoreId = parser.getAttributeValue("",
							"storeId");
					if (!TextUtils.isEmpty(groupStoreId)) {
						storeId = groupStoreId;
					}
					message.setStoreId(NumUtils.parseLong(storeId));
					// With at="a,b" the list is [a, b]. When the attribute is absent, split throws
					// on null, the exception is swallowed and no list is set. The list from
					// Arrays.asList is fixed-size.
					try {
						String atString = parser.getAttributeValue("", "at");
						List<String> at = Arrays.asList(atString.split(","));
						message.setAtList(at);
					} catch (Exception e) {
					}

					if (Message.Type.groupchat.equals(type)) {
						message.setGroupSenderJid(parser.getAttributeValue("",
								"senderjid"));
					}

				} else if ("body".equals(startTagName)) {
					if (message != null) {
						int encryptType = NumUtils.parseInteger(parser
								.getAttributeValue("", "encrypType"));
						// nextText consumes the text and leaves the parser on the body end tag, so
						// the following next() moves past it. Child tags seen before any message
						// start tag are ignored.
						String body = parser.nextText();
						message.setBody(body, encryptType);
					}
				} else if (startTagName.equals("received")) {
					if (message != null) {
						String groupSid = parser.getAttributeValue("", "gid");
						String typeStr = parser.getAttributeValue("", "type");
						String msgID = parser
								.getAttributeValue("", "messageid");
						String storeIdStr = parser.getAttributeValue("",
								"storeId");
						String totalStr = parser.getAttributeValue("", "total");
						String sendTotalStr = parser.getAttributeValue("",
								"sendTotal");
						String readTotalStr = parser.getAttributeValue("",
								"readTotal");
						XmlMessageReceipt receipt = new XmlMessageReceipt(msgID);
						receipt.setReceiptGroupId(groupSid);
						receipt.setStoreId(NumUtils.parseLong(storeIdStr));
						receipt.setTotal(NumUtils.parseLong(totalStr));
						receipt.setSendTotal(NumUtils.parseLong(sendTotalStr));
						receipt.setReadTotal(NumUtils.parseLong(readTotalStr));
						receipt.setReceiptType(NumUtils.parseLong(typeStr));
						message.setReceipt(receipt);
					}
				} else if (startTagName.equals("request")) {
					if (message != null) {
						String typeStr = parser.getAttributeValue("", "type");
						XmlMessageRequest request = new XmlMessageRequest(
								NumUtils.parseLong(typeStr));
						message.setRequest(request);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("message".equals(parser.getName())) {
					if (message != null) {
						return message;
					} else {
						message = null;
					}
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return null;
	}

}
