/*
 * Empty class with no members.
 */
package cn.alnora.login.d.b.a;

public class SchoolAdapterStub {

}
