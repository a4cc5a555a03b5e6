/*
 * Declares an empty class that implements RecordOptions and adds no members.
 */
package cn.alnora.record.h;

import cn.alnora.record.RecordOptions;

public class DefaultRecordListener implements RecordOptions {
}
