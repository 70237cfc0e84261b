/*
 * The root answer of the documents call, read with Simple XML. Category and document children sit
 * inline under the root and fill two separate lists, so a document reaches its category only
 * through the categoryID text. Every value except success is a String.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Document categories and documents (of the project, or of one activity). orderBy "1" sorts a
 * category ascending.
 */
@Root(strict = false)
public class mainDocumentsActivities implements Serializable {
    @Attribute(required = false) public int success;

    @ElementList(entry = "category", inline = true, required = false)
    public List<itemCategory> categories;

    /**
     * Documents go into item and categories into categories, because the entry name decides which
     * list receives each child.
     */
    @ElementList(entry = "document", inline = true, required = false)
    public List<itemDocument> item;

    @Root(name = "category", strict = false)
    public static class itemCategory implements Serializable {
        @Attribute(required = false) public String categoryID;
        @Attribute(required = false) public String category;
        @Attribute(required = false) public String subCategoryOf;
        /**
         * orderBy is compared as text, so "1" is the ascending case named in the class note.
         */
        @Attribute(required = false) public String orderBy;
    }

    @Root(name = "document", strict = false)
    public static class itemDocument implements Serializable {
        @Attribute(required = false) public String docID;
        @Attribute(required = false) public String categoryID;
        @Attribute(required = false) public String documentName;
        @Attribute(required = false) public String fileName;
        @Attribute(required = false) public String category;
        @Attribute(required = false) public String keyWords;
        /**
         * expirationDate and postedOn stay as the server's text, and no date parsing happens here.
         */
        @Attribute(required = false) public String expirationDate;
        @Attribute(required = false) public String postedOn;
        @Attribute(required = false) public String description;
    }
}
