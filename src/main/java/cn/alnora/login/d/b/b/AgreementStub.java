package cn.alnora.login.d.b.b;

/**
 * Empty class with no members.
 */
public class AgreementStub {

}
