/*
 * Field-less event type; its class alone is the whole message.
 */
package cn.alnora.commonsdk.entity.event;

public class AppConfigUpdateEvent {
}
