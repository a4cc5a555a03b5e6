/*
 * Carries no data; its type alone is the event.
 */
package cn.alnora.learning.teacher.mvvm.model.entity.event;

public class UpdateMessageListEvent {
}
