/*
 * Collects RSS items from SAX parse events into a list. Opening an item element starts a new
 * RssItem, and opening title, link, description or pubDate raises a flag and starts a fresh
 * buffer. Character events append text to that buffer while inside an item, and the matching end
 * element copies the buffer into the item and drops the flag. Closing item adds it to the list
 * that getRssItemList returns, and thumbnails come from the url attribute of media:thumbnail or
 * image tags.
 */
package com.melverix.wifimousefree.RSS;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler {
    /**
     * Grows across the whole parse, so a second document parsed with the same handler is added to
     * the same list.
     */
    private List<RssItem> RssItemList = new ArrayList<RssItem>();
    private RssItem currentItem;
    private boolean parsingTitle;
    private boolean parsingLink;
    private boolean parsingDescription;
    private boolean parsingPubDate;
    private StringBuilder sBuilder;


    public List<RssItem> getRssItemList() {
        return RssItemList;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        Log.i("startElement", "qName=" + qName);
        // Names are matched on qName, so the media: prefix must appear in the document exactly as
        // written.
        if (qName.equals("item")) {
            currentItem = new RssItem();
            sBuilder = new StringBuilder();
        } else if(qName.equals("title")){
            parsingTitle = true;
            sBuilder = new StringBuilder();
        } else if(qName.equals("link")){
            parsingLink = true;
            sBuilder = new StringBuilder();
        } else if(qName.equals("description")){
            parsingDescription = true;
            sBuilder = new StringBuilder();
        } else if(qName.equals("pubDate")){
            parsingPubDate = true;
            sBuilder = new StringBuilder();
        }else if(qName.equals("media:thumbnail") || qName.equals("image")){
            // Outside an item, for example a channel image, there is no current item and the url
            // is dropped.
            if(currentItem != null && attributes.getValue("url") != null)
                currentItem.setImageUrl(attributes.getValue("url"));
        }
        Log.i("startElement end", "qName=" + qName);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Runs on every end tag while a flag is up, so the buffer text is written to the item
        // before the flag is cleared below.
        if (currentItem != null){
            if (parsingTitle) {
                currentItem.setTitle(sBuilder.toString());
            } else if (parsingLink) {
                currentItem.setLink(sBuilder.toString());
            } else if (parsingDescription) {
                currentItem.setDescription(sBuilder.toString());
            } else if (parsingPubDate) {
                currentItem.setPubDate(sBuilder.toString());
            }
        }

        if (qName.equals("item")) {
            RssItemList.add(currentItem);
            currentItem = null;
        } else if(qName.equals("title")){
            parsingTitle = false;
        } else if(qName.equals("link")){
            parsingLink = false;
        } else if(qName.equals("description")){
            parsingDescription = false;
        } else if(qName.equals("pubDate")){
            parsingPubDate = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        // Text may arrive in several chunks, which is why it is gathered in a builder; text
        // outside an item, such as the channel title, is not kept.
        if (currentItem != null){
            if (parsingTitle) {
                sBuilder.append(ch, start, length);
            } else if(parsingLink){
                sBuilder.append(ch, start, length);
            } else if(parsingDescription){
                sBuilder.append(ch, start, length);
            } else if(parsingPubDate){
                sBuilder.append(ch, start, length);
            }
        }
    }

}
