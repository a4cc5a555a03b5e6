package cn.alnora.record;

/**
 * 录音设置参数
 * <p>
 * {@link cn.alnora.record.h.RecordConfig}
 */
public interface RecordOptions {
}
