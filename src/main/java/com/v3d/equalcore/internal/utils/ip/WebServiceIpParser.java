/*
 * Turns the IP web service's XML body into an IpModel. The root element must carry status="ok" in
 * any letter case; its child elements named ip and isp supply the address and the provider name.
 * The address text is converted to an InetAddress so the model also records its protocol. A
 * parsing failure, or any status other than ok, yields an empty model.
 */
package com.v3d.equalcore.internal.utils.ip;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebServiceIpParser {

  @NonNull
  IpModel parse(WebServiceResponse response) {

    IpModel model = null;

    EQLog.v("V3D-IP-PARSER", "parsingWebServiceIp(" + response + ")");

    String ipAddress = null;
    String isp = null;

    try {

      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // Refuse DOCTYPE declarations where the parser supports it, to avoid external entities
      try {
        // Not every XML parser supports this feature; when it is refused, parsing goes on with
        // default settings.
        dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      } catch (ParserConfigurationException ignore) {
      }
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document doc = dBuilder.parse(response.openBodyStream());

      Element root = doc.getDocumentElement();

      // Get the item nodes
      if (root.hasAttribute("status") && "ok".equalsIgnoreCase(root.getAttribute("status"))) {
        Node nlChild = null;

        String ipCandidate;
        String ispCandidate;
        NodeList children = root.getChildNodes();
        // Text and comment nodes are skipped; when an element repeats, the last usable one wins.
        for (int i = 0; i < children.getLength(); i++) {
          nlChild = children.item(i);
          if (nlChild.getNodeType() != Node.ELEMENT_NODE) {
            continue;
          }

          Element elem = (Element) nlChild;

          // Get IP
          if (elem.getNodeName().equalsIgnoreCase("ip")) {
            if (elem.hasAttribute("value")) {
              ipCandidate = elem.getAttribute("value");
              // An empty value attribute is ignored, so an earlier ip element's address is kept.
              if (!TextUtils.isEmpty(ipCandidate)) {
                ipAddress = ipCandidate;
              }
            }
          }

          // Get ISP
          if (elem.getNodeName().equalsIgnoreCase("isp")) {
            // Reads the first child's text; an empty isp element has no child, the call throws,
            // and the catch below returns an empty model.
            ispCandidate = elem.getFirstChild().getNodeValue();
            isp = ispCandidate;
          }
        }
        model = new IpModel(isp, toInetAddress(ipAddress));
      }
    } catch (Exception e) {
      EQLog.w("V3D-IP-PARSER", "No element found on response web service IP");
    }
    if (model == null) {
      model = new IpModel();
    }
    return model;
  }

  @Nullable
  private InetAddress toInetAddress(@Nullable String candidate) {

    InetAddress attempt = null;
    try {
      if (candidate != null) {
        // A literal address is parsed without a lookup; a string that cannot be resolved leaves
        // null, which the model stores as null text with UNKNOWN protocol.
        attempt = InetAddress.getByName(candidate);
      }
    } catch (UnknownHostException ignore) {
    }

    return attempt;
  }

}
