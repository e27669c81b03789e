package com.jallevan.playreadydrm;

/**
 * The content a player view plays: an entry with its title, URL, type and licence request.
 */
public class ContentCollection
{
	public static class ContentEntry
	{
		public enum ContentType
		{
			VIDEO,
			AUDIO
		}

		/**
		 * Where the licence is asked for and the custom data sent with the challenge; either may be
		 * null (InsysLicenseAcquisitionPlugin then takes its defaults).
		 */
		public static class LicenseRequestInformation
		{
			private String m_ServerUrlOverride;
			private String m_CustomData;

			public LicenseRequestInformation(String serverUrlOverride, String customData)
			{
				m_ServerUrlOverride = serverUrlOverride;
				m_CustomData = customData;
			}

			public String getServerUrlOverride()
			{
				return m_ServerUrlOverride;
			}

			public String getCustomData()
			{
				return m_CustomData;
			}
		}

		private String m_Title;
		private String m_Url;
		private ContentType m_ContentType;
		private LicenseRequestInformation m_LicenseRequestInfo;

		public ContentEntry(String title, String url, ContentType contentType, LicenseRequestInformation licenseRequestInfo)
		{
			m_Title = title;
			m_Url = url;
			m_ContentType = contentType;
			m_LicenseRequestInfo = licenseRequestInfo;
		}

		public void setTitle(String title)
		{
			m_Title = title;
		}

		public String getUrl()
		{
			return m_Url;
		}

		public void setUrl(String url)
		{
			m_Url = url;
		}

		public ContentType getContentType()
		{
			return m_ContentType;
		}

		public LicenseRequestInformation getLicenseRequestInfo()
		{
			return m_LicenseRequestInfo;
		}

		public void setLicenseRequestInfo(LicenseRequestInformation licenseRequestInfo)
		{
			m_LicenseRequestInfo = licenseRequestInfo;
		}
	}
}
