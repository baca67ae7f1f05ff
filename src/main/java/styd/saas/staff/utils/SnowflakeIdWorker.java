/*
 * Generates 64-bit ids that grow with time by packing a millisecond offset, the two configured ids
 * and a per-millisecond counter into one long. nextId is synchronized, so calls on one shared
 * instance run one at a time against lastTimestamp and sequence.
 */
package styd.saas.staff.utils;

/**
 * Snowflake ids: 41 bits of milliseconds since EPOCH, 5 bits datacenter, 5 bits worker, 12 bits sequence.
 */
public class SnowflakeIdWorker {

    private static final long EPOCH = 1546300800000L; // 2019-01-01
    private static final long WORKER_ID_BITS = 5L;
    private static final long DATACENTER_ID_BITS = 5L;
    private static final long SEQUENCE_BITS = 12L;
    /**
     * With 5 bits this is 31, the largest value allowed for both the worker id and the datacenter
     * id.
     */
    private static final long MAX_ID = ~(-1L << WORKER_ID_BITS);
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    private final long workerId;
    private final long datacenterId;
    private long sequence = 0L;
    private long lastTimestamp = -1L;

    public SnowflakeIdWorker(long workerId, long datacenterId) {
        if (workerId > MAX_ID || workerId < 0 || datacenterId > MAX_ID || datacenterId < 0) {
            throw new IllegalArgumentException("worker id and datacenter id must be between 0 and " + MAX_ID);
        }
        this.workerId = workerId;
        this.datacenterId = datacenterId;
    }

    public synchronized long nextId() {
        long timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            throw new IllegalStateException("Clock moved backwards by " + (lastTimestamp - timestamp) + " ms");
        }
        if (timestamp == lastTimestamp) {
            // Masking wraps 4095 back to 0, which marks all 4096 ids of this millisecond as used.
            sequence = (sequence + 1) & SEQUENCE_MASK;
            // sequence exhausted in this millisecond: wait for the next one
            if (sequence == 0) {
                while (timestamp <= lastTimestamp) {
                    timestamp = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        // The shifts are 22, 17 and 12. For example, offset 1, datacenter 1, worker 1 and sequence
        // 0 give 4194304 + 131072 + 4096 = 4329472.
        return ((timestamp - EPOCH) << (SEQUENCE_BITS + WORKER_ID_BITS + DATACENTER_ID_BITS))
                | (datacenterId << (SEQUENCE_BITS + WORKER_ID_BITS))
                | (workerId << SEQUENCE_BITS)
                | sequence;
    }
}
