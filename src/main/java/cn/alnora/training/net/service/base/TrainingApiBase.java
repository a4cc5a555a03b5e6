package cn.alnora.training.net.service.base;

/**
 * An empty interface with no methods.
 */
public interface TrainingApiBase {
}
