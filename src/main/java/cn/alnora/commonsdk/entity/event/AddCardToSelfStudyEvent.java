/*
 * Event value carrying only the id of one card.
 */
package cn.alnora.commonsdk.entity.event;

public class AddCardToSelfStudyEvent {
    public String cardId;

    public AddCardToSelfStudyEvent(String cardId) {
        this.cardId = cardId;
    }
}
