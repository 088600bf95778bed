/*
 * SAX handler that turns a theme XML document into a tree of ItemBuilder objects. For each start
 * tag it creates a builder for the tag name, links it to the builder on top of the stack as its
 * parent, passes it the tag's attributes and pushes it. For each end tag it pops that builder and
 * calls its endElement, which lets the builder attach itself to its parent. The root element
 * closes last, so after parsing, getResult returns the root builder's value. Most other callbacks
 * defer to DefaultHandler.
 */
package com.vivo.videoeditorsdk.themeloader;

import java.io.IOException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.vivo.videoeditorsdk.util.Logger;

public class XmlThemeParser extends DefaultHandler {

	private String tag = "DataParser";
	EffectPackage callback;
	/**
	 * Builders whose tags are still open, with the innermost on top; the top becomes the parent of
	 * the next started element.
	 */
	Stack<ItemBuilder> elementStack = new Stack<ItemBuilder>();
	/**
	 * Builder closed most recently; after a full parse this is the root element's builder.
	 */
	ItemBuilder lastElement;

	public XmlThemeParser(EffectPackage callback) {
		this.callback = callback;
	}

	public InputSource resolveEntity(String publicId, String systemId)
			throws IOException, SAXException {
		return super.resolveEntity(publicId, systemId);
	}

	public void notationDecl(String name, String publicId, String systemId)
			throws SAXException {
		super.notationDecl(name, publicId, systemId);
	}

	public void unparsedEntityDecl(String name, String publicId,
			String systemId, String notationName) throws SAXException {
		super.unparsedEntityDecl(name, publicId, systemId, notationName);
	}

	public void setDocumentLocator(Locator locator) {

		super.setDocumentLocator(locator);
	}

	@Override
	public void startDocument() throws SAXException {
		Logger.info(tag, "startDocument");
	}

	@Override
	public void endDocument() throws SAXException {
		Logger.info(tag, "endDocument");
	}

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		super.startPrefixMapping(prefix, uri);
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		super.endPrefixMapping(prefix);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attr) throws SAXException {

		Logger.info(tag, "startElement: " + qName + ", attr: " );
		ItemBuilder builder = ItemBuilder.createBuilder(qName);
		if (builder != null) {
			// Only builders whose class is exactly EffectBuilder receive the EffectPackage as
			// loader, and their value is cast to ExtensibleEffect.
			if( builder.getClass() == EffectBuilder.class ){
				((ExtensibleEffect)builder.getValue()).setLoader(callback);
			}
			
			// An empty stack means this is the root element, so it gets no parent.
			if (elementStack.size() > 0) {
				builder.setParent(elementStack.get(elementStack.size() - 1));
			}
		} else {
			Logger.fatal(tag, "Unsupported xml tag " + qName);
			// An unknown tag gets no builder, and nothing is pushed for it.
			return;
		}

		// Names and values go into parallel arrays with the same index, so index 0 holds the first
		// attribute's qualified name and its value.
		String[] attributeName = new String[attr.getLength()];
		String[] attributeValue = new String[attr.getLength()];

		for (int i = 0; i < attr.getLength(); i++) {
			Logger.info(tag, attr.getQName(i) + " = " + attr.getValue(i));
			attributeName[i] = attr.getQName(i);
			attributeValue[i] = attr.getValue(i);
		}

		builder.setAttributes(attributeName, attributeValue);
		elementStack.push(builder);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		Logger.info(tag, "endElement: " + qName);
		// SAX delivers end tags in reverse order of their start tags, so the popped builder is the
		// one this tag opened.
		ItemBuilder builder = elementStack.pop();
		builder.endElement();
		lastElement = builder;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		super.ignorableWhitespace(ch, start, length);
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
		super.processingInstruction(target, data);
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		super.skippedEntity(name);
	}

	@Override
	public void warning(SAXParseException e) throws SAXException {
		super.warning(e);
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		super.error(e);
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		super.fatalError(e);
	}

	/**
	 * Meant to be called after parsing; until an element has closed, lastElement is null.
	 */
	public Object getResult() {
		return lastElement.getValue();
	}
}
