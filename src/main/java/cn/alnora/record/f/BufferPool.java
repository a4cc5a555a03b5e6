/*
 * Keeps a fixed set of preallocated PcmBuffers cycling between two bounded queues: a producer
 * takes a free buffer, fills it and calls putReady, and a consumer takes it from the ready side
 * and hands it back with returnFree. Both queues hold at most count buffers, so with only the
 * pool's own buffers circulating a put never blocks. take methods wait indefinitely; poll methods
 * wait up to a timeout or not at all and return null when empty.
 */
package cn.alnora.record.f;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BufferPool {

    private LinkedBlockingQueue<PcmBuffer> freeBuffers;
    private LinkedBlockingQueue<PcmBuffer> readyBuffers;

    public BufferPool(int count, int bufferSize) {

        freeBuffers = new LinkedBlockingQueue<PcmBuffer>(count);

        for (int i = 0; i < count; i++) {
            freeBuffers.add(new PcmBuffer(bufferSize));
        }
        readyBuffers = new LinkedBlockingQueue<PcmBuffer>(count);
    }

    /**
     * 在指定时间内从就绪队列取出数据
     */
    public PcmBuffer pollReady(long time, TimeUnit unit) throws InterruptedException {
        return readyBuffers.poll(time, unit);
    }

    /**
     * 返回当前释放队列的数量
     */
    public int freeCount() {
        return freeBuffers.size();
    }

    public PcmBuffer pollReadyNow() {
        return readyBuffers.poll();
    }

    public PcmBuffer pollFreeNow() {
        return freeBuffers.poll();
    }

    public PcmBuffer takeReady() throws InterruptedException {
        return readyBuffers.take();
    }

    public PcmBuffer takeFree() throws InterruptedException {
        return freeBuffers.take();
    }

    public void returnFree(PcmBuffer buffer) throws InterruptedException {
        freeBuffers.put(buffer);
    }

    /**
     * 在指定时间内从释放队列取出缓冲
     *
     * @param time 尝试获取多久
     * @param unit 时间单位
     * @return 取出的缓冲，超时返回 null
     */
    public PcmBuffer pollFree(long time, TimeUnit unit) throws InterruptedException {
        return freeBuffers.poll(time, unit);
    }

    /**
     * 释放并清除队列任务
     */
    public void release() {
        // After release both queues are null, so any later call throws NullPointerException.
        if (freeBuffers != null) {
            freeBuffers.clear();
            freeBuffers = null;
        }
        if (readyBuffers != null) {
            readyBuffers.clear();
            readyBuffers = null;
        }
    }

    /**
     * 将数据添加到就绪队列
     */
    public void putReady(PcmBuffer buffer) throws InterruptedException {
        readyBuffers.put(buffer);
    }

    public class PcmBuffer {
        /**
         * Capacity fixed at bufferSize; size starts at 0.
         */
        byte[] data = null;
        int size = 0;

        PcmBuffer(int bufferSize) {
            data = new byte[bufferSize];
        }

    }

}
