package cn.alnora.course.entity;

/**
 * Declares no fields, so parsing into it keeps no response data.
 */
public class JoinStudyResult {
}
