package cn.alnora.course.entity;

/**
 * Declares no fields: like calls expose only success or failure.
 */
public class LikeGradeResult {
}
