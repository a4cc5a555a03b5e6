/*
 * Serializable tag data: a card id, a role string and a list of card group ids.
 */
package cn.alnora.commonsdk.entity.book;

import java.util.List;

public class BookRole implements java.io.Serializable {

    public String card_id;
    public String role;
    public List<String> card_group_id;
}
