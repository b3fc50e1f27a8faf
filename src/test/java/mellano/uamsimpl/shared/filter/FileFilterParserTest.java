/*
 * Builds one user with a name, an expiration, two roles and string, Integer and array properties,
 * plus a parser that uses a symbol table of aliases and the user adapter. Each test evaluates
 * filter strings against that user through convert. The last test uses a role and the parser's
 * default adapter.
 */
package mellano.uamsimpl.shared.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsUserImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Filters evaluated in memory against users and roles, read through the adapters the file and
 * hashtable stores use. Objects are built without booting UamsSystem.
 */
class FileFilterParserTest
{
  private UamsUserImpl     m_user;
  private FileFilterParser m_parser;

  @BeforeEach
  void setUp()
  {
    m_user = new UamsUserImpl();
    m_user.setName("alice");
    m_user.setExpiration(5000L);
    m_user.addRole("admin");
    m_user.addRole("ops");
    m_user.setProperty("dept", "Sales");
    m_user.setProperty("level", Integer.valueOf(7));
    m_user.setProperty("tags", new String[] { "x", "y" });
    // Each ';'-separated entry reads alias:attribute:type, so uid stands for name, exp stands for
    // expiration as a long, and lvl stands for property.level as a string.
    m_parser = new FileFilterParser(
      new HashSymbolTable("uid:name:string;exp:expiration:long;lvl:property.level:string"),
      new UamsUserAccessAdapter());
  }

  private boolean match(String filter) throws Exception
  {
    return m_parser.convert(filter, m_user);
  }

  @Test
  void equalitySubstringPresenceAndMultiValues() throws Exception
  {
    assertTrue(match("(name=alice)"));
    assertTrue(match("(uid=alice)"));
    assertFalse(match("(name=bob)"));
    assertTrue(match("(name=al*)"));
    assertTrue(match("(name=*ic*)"));
    assertTrue(match("(name=a*i*e)"));
    assertFalse(match("(name=*x*)"));
    assertTrue(match("(role=ops)"));
    assertFalse(match("(role=dev)"));
    // A multi-valued property matches when any element equals the value, here "y" of {"x", "y"}.
    assertTrue(match("(property.tags=y)"));
    assertTrue(match("(property.dept=*)"));
    assertFalse(match("(property.phone=*)"));
    // "=" compares case-sensitively, so "Sales" fails against "sales" while "~=" on the next line
    // matches.
    assertFalse(match("(property.dept=sales)"));
    assertTrue(match("(property.dept~=sales)"));
    // A null or blank filter matches everything.
    assertTrue(match(null));
    assertTrue(match("  "));
  }

  @Test
  void andOrNot() throws Exception
  {
    assertTrue(match("(&(name=alice)(role=admin)(role=ops))"));
    assertFalse(match("(&(name=alice)(role=dev))"));
    assertTrue(match("(|(name=bob)(role=ops))"));
    assertFalse(match("(|(name=bob)(role=dev))"));
    assertTrue(match("(!(role=dev))"));
    // The OR is true through name=alice, so its negation is false.
    assertFalse(match("(!(|(role=dev)(name=alice)))"));
  }

  @Test
  void orderingIsNumericOnlyWhenBothSidesAreNumbers() throws Exception
  {
    assertTrue(match("(exp>=4000)"));
    assertTrue(match("(expiration<=5000)"));
    assertFalse(match("(exp<=4999)"));
    // 7 < 10 as numbers, but "7" > "10" where the table types the attribute as a string.
    assertFalse(match("(property.level>=10)"));
    assertTrue(match("(lvl>=10)"));
    // Compared as strings, "Sales" >= "Ra" holds because 'S' sorts after 'R'.
    assertTrue(match("(property.dept>=Ra)"));
  }

  @Test
  void malformedFiltersAreRejected()
  {
    // Each entry breaks one rule: missing parentheses, unbalanced parentheses, a trailing extra
    // parenthesis, '&' with a single operand, '~' without '=', an empty value, and a non-number
    // against the long-typed exp.
    String[] bad = { "name=alice", "(name=alice", "(name=alice))", "(&(name=alice))",
                     "(name~alice)", "(name=)", "(exp>=soon)" };
    for (int i = 0; i < bad.length; i++)
    {
      try
      {
        match(bad[i]);
        fail("accepted " + bad[i]);
      }
      catch (Exception e)
      {
        // The exact class is compared, so a subclass of the exception would fail this check.
        assertEquals(UamsIllegalArgumentException.class, e.getClass(), bad[i]);
      }
    }
  }

  @Test
  void defaultAdapterReadsRolesAndSkipsDecidedOperands() throws Exception
  {
    UamsRoleImpl role = new UamsRoleImpl();
    role.setName("auditors");
    role.addRole("viewer");
    FileFilterParser parser = new FileFilterParser(new HashSymbolTable(null));

    // role=auditors holds for a role named auditors, so the default adapter's role values include
    // the object's own name as well as viewer.
    assertTrue(parser.convert("(&(role=viewer)(role=auditors))", role));
    // The second operand names an attribute the adapter rejects, but it is never read.
    assertTrue(parser.convert("(|(role=viewer)(bogus=1))", role));
    try
    {
      // Once the unknown attribute is actually read, the adapter throws a UamsOperationException.
      parser.convert("(bogus=1)", role);
      fail("unknown attribute accepted");
    }
    catch (UamsOperationException e)
    {
      // the adapter's own error passes through
    }
  }
}
