/*
 * Reads a version-configuration XML stream with a pull parser and copies the text of the
 * versionno, packageurl, versiondesc, isforce and matchCodes elements into a new ResultBean,
 * wherever those elements sit in the tree.
 */
package com.LanlaVia.LS.util;

import android.util.Xml;

import com.LanlaVia.LS.entity.response.VersionVM;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析服务器上的版本配置（XML）
 */
public class DataParseUtil {

    public static VersionVM.ResultBean parseXml(InputStream is) throws XmlPullParserException, IOException {
        VersionVM.ResultBean resultBean = new VersionVM.ResultBean();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        // Walks every event up to END_DOCUMENT; only start tags are examined, and a repeated
        // element overwrites the value read earlier.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            // Unknown tags fall through; nextText needs the element to contain only text,
            // otherwise the parser throws.
            switch (parser.getName()) {
                case "versionno":
                    resultBean.setVersionno(parser.nextText());
                    break;
                case "packageurl":
                    resultBean.setPackageurl(parser.nextText());
                    break;
                case "versiondesc":
                    resultBean.setVersiondesc(parser.nextText());
                    break;
                case "isforce":
                    // Only "true" in any letter case counts as forced; "1" or "yes" give false.
                    resultBean.setIsforce(Boolean.parseBoolean(parser.nextText().trim()));
                    break;
                case "matchCodes":
                    resultBean.setMatchCodes(parser.nextText());
                    break;
            }
        }
        // The stream is closed here only when parsing finishes; on an exception it is left to the
        // caller.
        is.close();
        return resultBean;
    }
}
