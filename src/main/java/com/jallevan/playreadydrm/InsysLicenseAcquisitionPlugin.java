/*
 * Wraps the PlayReady simple license plugin to point license requests at a configured server URL,
 * falling back to a built-in default, and to attach optional custom data. After each license
 * request it parses the SOAP reply; when the Body holds a Fault carrying Base64 CustomData with a
 * positive ErrorCode, the generic fault code text in the reply is replaced by that code OR'ed with
 * CustomErrorMask before the bytes are returned.
 */
package com.jallevan.playreadydrm;

import android.util.Base64;
import android.util.Xml;

import com.microsoft.playready.SimpleLicenseAcquisitionPlugin;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

import org.xmlpull.v1.XmlPullParser;

public final class InsysLicenseAcquisitionPlugin extends SimpleLicenseAcquisitionPlugin
{
	private static final String DefaultDrmServerUrl = "http://drm.license-server.example/rightsmanager.asmx";
	/**
	 * Combined with the server's error code by bitwise OR, e.g. code 5 gives 0x80100005.
	 */
	public static final Integer CustomErrorMask = 0x80100000;

	public InsysLicenseAcquisitionPlugin(String serverUrl, String customData)
	{
		if (serverUrl == null || serverUrl.isEmpty())
			serverUrl = DefaultDrmServerUrl;

		try
		{
			super.setLicenseServerUriOverride(serverUrl);
		}
		catch (MalformedURLException e)
		{
			// The exception is only printed and construction continues.
			e.printStackTrace();
		}

		if (customData != null && !customData.isEmpty())
			super.setChallengeCustomData(customData);
	}

	@Override
	public byte[] doLicenseRequest(byte[] challenge, String customData) throws Exception
	{
		byte[] result = super.doLicenseRequest(challenge, customData);

		XmlPullParser parser = Xml.newPullParser();
		String response = new String(result, Charset.forName("UTF-8"));
		parser.setInput(new StringReader(response));

		int eventType = parser.next();

		if (eventType == XmlPullParser.START_TAG)
		{
			String envelopeName = parser.getName();
			if (envelopeName.equals("Envelope"))
			{
				eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG)
				{
					String envBodyName = parser.getName();
					if (envBodyName.equals("Body"))
					{
						// The result of next is ignored; the element directly after Body is read
						// by name.
						parser.next();

						String fault = parser.getName();
						if (fault.equals("Fault"))
						{
							// The parameter is reused to hold the fault's CustomData text, so it
							// is cleared and stays null unless that element is found.
							customData = null;

							// Scans all later events; text events have no name, and the first
							// CustomData element wins.
							while (parser.next() != XmlPullParser.END_DOCUMENT)
							{
								String name = parser.getName();
								if (name == null)
									continue;

								if (name.equals("CustomData"))
								{
									customData = parser.nextText();
									break;
								}
							}

							if (customData != null)
							{
								Integer resultCode = 0;
								XmlPullParser customDataParser = Xml.newPullParser();
								// Malformed Base64 makes decode throw, and that exception leaves
								// this method.
								String customDataXml = new String(Base64.decode(customData, Base64.DEFAULT), Charset.forName("UTF-8"));
								customDataParser.setInput(new StringReader(customDataXml));

								while (customDataParser.next() != XmlPullParser.END_DOCUMENT)
								{
									String name = customDataParser.getName();
									if (name == null)
										continue;

									if (name.equals("ErrorCode"))
									{
										// A non-numeric ErrorCode throws NumberFormatException out
										// of this method.
										resultCode = Integer.parseInt(customDataParser.nextText());
										break;
									}
								}

								// Replace the generic fault code in the response with the server's custom error code
								if (resultCode > 0)
								{
									// toHexString has no "0x" prefix, so code 5 writes "80100005";
									// zero or negative codes leave the reply untouched.
									response = response.replace("0x8004c604", Integer.toHexString((CustomErrorMask | resultCode)));
									// Re-encoded with the platform default charset rather than the
									// UTF-8 used for decoding.
									result = response.getBytes();
								}
							}
						}
					}
				}
			}
		}

		return result;
	}

}
