/*
 * Fills a caller-supplied Account from an XML response read off a stream, and does all of its work
 * in the constructor. For each known tag, the text of its first element is copied into a matching
 * setter as a raw string. Tags that are absent or empty leave that field as it was. After the
 * fields are copied, the password is overwritten unless the error code is "400", and a summary is
 * logged with the content key masked. getAccount then hands back the same Account object.
 */
package com.pelrerix.cspm.client;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AccountXmlParser {

	/**
	 * The same object the caller passed in, changed in place, so the caller's own reference sees
	 * every value set here.
	 */
	private Account account;

	public AccountXmlParser(InputStream xmlStream, Account account) {
		this.account = account;
		if (this.account == null) {
			Logger2.logSevere("XMLJDomParserAccountService::XMLJDomParserAccountService", "Null Account");
		}
        // Parse the XMl with DOM
		Document dom = XmlDomParser.parseDocument(xmlStream);

		// Get the list of each different element.
		Node accountIdNode;
		// getElementsByTagName matches at any depth, in document order. So if two accountid
		// elements appear anywhere, only the first one's text is used and the rest are ignored.
		NodeList nodelistAccountId = dom.getElementsByTagName("accountid");
        // item(0) is null when the tag is absent, and getFirstChild is null for an empty element
        // such as <accountid/>. Either case skips the setter. Only the first child's value is
        // read, so if that child is an element rather than text, DOM returns null as the value.
        if (((accountIdNode = nodelistAccountId.item(0)) != null) && (accountIdNode.getFirstChild() != null)) {
            this.account.setAccountID(accountIdNode.getFirstChild().getNodeValue());
        }

        Node nodePassword;
        NodeList nodeListPassword = dom.getElementsByTagName("password");
        if (((nodePassword = nodeListPassword.item(0)) != null ) && (nodePassword.getFirstChild() != null)) {
            this.account.setPassword(nodePassword.getFirstChild().getNodeValue());
        }

		Node cacheExpiryNode;
		// Tag names and setter names differ here: cacheExpiry feeds the expiry date-time field as
		// an unparsed string.
		NodeList nodeListCacheExpiry = dom.getElementsByTagName("cacheExpiry");
        if (((cacheExpiryNode = nodeListCacheExpiry.item(0)) != null) && (cacheExpiryNode.getFirstChild() != null)) {
			this.account.setExpiryDateTime(cacheExpiryNode.getFirstChild().getNodeValue());
		}

		Node cacheAllowNode;
		NodeList nodeListCacheAllow = dom.getElementsByTagName("cacheAllow");
		if (((cacheAllowNode = nodeListCacheAllow.item(0)) != null) && (cacheAllowNode.getFirstChild() != null)) {
			this.account.setCacheAllow(cacheAllowNode.getFirstChild().getNodeValue());
		}

		Node errorCodeNode;
		NodeList nodeListErrorCode = dom.getElementsByTagName("errorCode");
		if (((errorCodeNode = nodeListErrorCode.item(0)) != null) && (errorCodeNode.getFirstChild() != null)) {
			this.account.setErrorCode(errorCodeNode.getFirstChild().getNodeValue());
		}

		Node executionUidNode;
		NodeList nodeListExecutionUid = dom.getElementsByTagName("executionUID");
		if (((executionUidNode = nodeListExecutionUid.item(0)) != null) && (executionUidNode.getFirstChild() != null)) {
			this.account.setExecutionId(executionUidNode.getFirstChild().getNodeValue());
		}

		Node checkExecutionIdNode;
		NodeList nodeCheckExecutionID = dom.getElementsByTagName("checkExecutionID");
		// The string is stored as given; the summary log later reads it back through
		// isCheckExecutionId, and likewise for the other check flags below.
		if (((checkExecutionIdNode = nodeCheckExecutionID.item(0)) != null) && (checkExecutionIdNode.getFirstChild() != null)) {
			this.account.setCheckExecutionId(checkExecutionIdNode.getFirstChild().getNodeValue());
		}

		Node checkPathNode;
		NodeList nodeCheckPath = dom.getElementsByTagName("checkPath");
		if (((checkPathNode = nodeCheckPath.item(0)) != null) && (checkPathNode.getFirstChild() != null)) {
			this.account.setCheckScriptPath(checkPathNode.getFirstChild().getNodeValue());
		}

		Node timeStampNode;
		NodeList nodeTimeStamp = dom.getElementsByTagName("timeStamp");
		if (((timeStampNode = nodeTimeStamp.item(0)) != null) && (timeStampNode.getFirstChild() != null)) {
			this.account.setTimeStamp(timeStampNode.getFirstChild().getNodeValue());
		}

		Node contentKeyNode;
		NodeList nodeContentKey = dom.getElementsByTagName("contentKey");
		if (((contentKeyNode = nodeContentKey.item(0)) != null) && (contentKeyNode.getFirstChild() != null)) {
			this.account.setContentKey(contentKeyNode.getFirstChild().getNodeValue());
		}

		Node scriptAuthorizationIdNode;
		NodeList nodeListScriptAuthorization = dom.getElementsByTagName("scriptAuthorizationID");
		if (((scriptAuthorizationIdNode = nodeListScriptAuthorization.item(0)) != null) && (scriptAuthorizationIdNode.getFirstChild() != null)) {
			this.account.setScriptAuthorizationID(scriptAuthorizationIdNode.getFirstChild().getNodeValue());
		}

		Node scriptPathNode;
		NodeList nodeListScriptPath = dom.getElementsByTagName("scriptPath");
		if (((scriptPathNode = nodeListScriptPath.item(0)) != null) && (scriptPathNode.getFirstChild() != null)) {
			this.account.setScriptPath(scriptPathNode.getFirstChild().getNodeValue());
		}

		Node scriptHashNode;
		NodeList nodeListScriptHash = dom.getElementsByTagName("scriptHash");
		if (((scriptHashNode = nodeListScriptHash.item(0)) != null) && (scriptHashNode.getFirstChild() != null)) {
			this.account.setScriptHash(scriptHashNode.getFirstChild().getNodeValue());
		}

		Node checkScriptHashNode;
		NodeList nodeCheckHash = dom.getElementsByTagName("checkHash");
		if (((checkScriptHashNode = nodeCheckHash.item(0)) != null) && (checkScriptHashNode.getFirstChild() != null)) {
			this.account.setCheckScriptHash(checkScriptHashNode.getFirstChild().getNodeValue());
		}

		Node xmlFieldNode;
		NodeList nodeListXMLField = dom.getElementsByTagName("xmlfield");
		if (((xmlFieldNode = nodeListXMLField.item(0)) != null) && (xmlFieldNode.getFirstChild() != null)) {
			this.account.setXMLField(xmlFieldNode.getFirstChild().getNodeValue());
		}

		Node checkFilePathNode;
		NodeList nodeListCheckFilePath = dom.getElementsByTagName("checkFilePath");
		if (((checkFilePathNode = nodeListCheckFilePath.item(0)) != null) && (checkFilePathNode.getFirstChild() != null)) {
			this.account.setCheckFilePath(checkFilePathNode.getFirstChild().getNodeValue());
		}

		// serverFirst is stored in the first reserve field, which the summary log labels as the
		// server-first indicator.
		Node serverFirstNode;
		NodeList nodeListServerFirst = dom.getElementsByTagName("serverFirst");
		if (((serverFirstNode = nodeListServerFirst.item(0)) != null) && (serverFirstNode.getFirstChild() != null)) {
			this.account.setReserve1Field(serverFirstNode.getFirstChild().getNodeValue());
		}

		// accountNumericalID is stored in the second reserve field, logged as the account numeric
		// id.
		Node accountNumericalIdNode;
		NodeList nodeListAccountNumericalID = dom.getElementsByTagName("accountNumericalID");
		if (((accountNumericalIdNode = nodeListAccountNumericalID.item(0)) != null) && (accountNumericalIdNode.getFirstChild() != null)) {
			this.account.setReserve2Field(accountNumericalIdNode.getFirstChild().getNodeValue());
		}

        Node scriptIdNode;
        NodeList nodeScriptId = dom.getElementsByTagName("scriptID");
        if (((scriptIdNode = nodeScriptId.item(0)) != null) && (scriptIdNode.getFirstChild() != null)) {
            this.account.setScriptId(scriptIdNode.getFirstChild().getNodeValue());
		}
		// The password is only kept when the server answered with code 400
		if (!this.account.getErrorCode().equals("400")) {
			// This runs after the password was parsed, so it overwrites that value. It stores the
			// four-character text "null", not a Java null. For example, an errorCode of "200"
			// replaces any parsed password with "null".
			this.account.setPassword("null");
		}

		// The summary leaves out the password, and prints the content key as "<hidden>" when set
		// or null otherwise. Target alias, script name and script location are not set by this
		// parser, so they show whatever the Account already held.
		Logger2.logFine("XMLJDomParserAccountService::parseXML","\nAccount Id: " + this.account.getAccountID()
				+ "\nAccount num Id: " + this.account.getReserve2Field()
                + "\nScript Id: "+ this.account.getScriptId()
				+ "\nError code: " + this.account.getErrorCode()
				+ "\nExec ID: " + this.account.getExecutionId()
				+ "\nScript Auth Id: " + this.account.getScriptAuthorizationID()
				+ "\nExpiry date: " + this.account.getExpiryDateTime()
				+ "\nCache allowed: " + this.account.getCacheAllow()
				+ "\nCheck exec id: " + this.account.isCheckExecutionId()
				+ "\nCheck script hash: " + this.account.isCheckScriptHash()
				+ "\nCheck script path: " + this.account.isCheckScriptPath()
				+ "\nCheck file path: " + this.account.isCheckFilePath()
				+ "\nTarget alias: " + this.account.getTargetAlias()
				+ "\nScript name: " + this.account.getScriptName()
				+ "\nScript path: " + this.account.getScriptPath()
				+ "\nScript location: " + this.account.getScriptLocation()
				+ "\nScript hash: " + this.account.getScriptHash()
				+ "\nXMLField: " + this.account.getXMLField()
				+ "\nServer First Ind: " + this.account.getReserve1Field()
				+ "\nKey: " + (this.account.getContentKey() != null ? "<hidden>" : null));

		// Written only after every tag has been read and the password rule applied, marking the
		// end of parsing at info level.
		Logger2.logInfo("XMLJDomParserAccountService::parseXML","Completed XML parsing");
	}

	/**
	 * All fields are already filled by the constructor, so this only returns the instance passed
	 * in.
	 */
	public final Account getAccount() {
		return this.account;
	}

}
