/*
 * Declares an empty final class with no members.
 */
package cn.alnora.training.constants;

public final class TrainingEmptyHolder { }
