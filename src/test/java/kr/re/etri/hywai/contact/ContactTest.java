/*
 * Tests the contact bridge. Contacts are added from JSON with names, phone numbers, emails,
 * addresses, organizations, URLs, a note and a nickname. They are then listed, searched field by
 * field with partial text, updated and deleted. addAlice creates a fully filled contact that the
 * search and update tests rely on, and a sparse second contact checks that each search singles out
 * one match.
 */
package kr.re.etri.hywai.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kr.re.etri.hywai.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ContactTest extends AppTestBase {

	/**
	 * Every call made through this helper must succeed, and the reply text becomes the failure
	 * message.
	 */
	private JSONObject contacts(String method, String param) throws Exception {
		JSONObject reply = post("ContactManager", method, param);
		assertTrue(reply.toString(), reply.getBoolean("success"));
		return reply;
	}

	private void addAlice() throws Exception {
		contacts("addContact", "{\"name\":{\"givenName\":\"Alice\",\"familyName\":\"Kim\"},"
				+ "\"phoneNumbers\":[{\"type\":\"mobile\",\"value\":\"0101234\"},{\"type\":\"work\",\"value\":\"0209876\"}],"
				+ "\"emails\":[{\"type\":\"work\",\"value\":\"alice@example.org\"}],"
				+ "\"addresses\":[{\"type\":\"home\",\"street\":\"1 Main St\",\"locality\":\"Seoul\",\"country\":\"KR\"}],"
				+ "\"organizations\":[{\"name\":\"ETRI\",\"title\":\"Engineer\"}],"
				+ "\"urls\":[\"http://alice.example.org\"],\"note\":\"met at work\",\"nickName\":\"Al\"}");
	}

	@Test
	public void addAndListContacts() throws Exception {
		addAlice();
		contacts("addContact", "{\"name\":{\"givenName\":\"Bob\"},\"phoneNumbers\":[{\"value\":\"0105678\"}]}");
		JSONArray all = contacts("getAllContacts", "").getJSONArray("result");
		assertEquals(2, all.length());
		// The tests do not rely on list order, so Alice is picked by given name.
		JSONObject alice = all.getJSONObject(0).getJSONObject("name").getString("givenName").equals("Alice")
				? all.getJSONObject(0) : all.getJSONObject(1);
		// The display name joins given and family name with a space, and the formatted address
		// joins street, locality and country with ", ".
		assertEquals("Alice Kim", alice.getJSONObject("name").getString("displayName"));
		assertEquals("0101234", alice.getJSONArray("phoneNumbers").getJSONObject(0).getString("value"));
		assertEquals("1 Main St, Seoul, KR", alice.getJSONArray("addresses").getJSONObject(0).getString("formattedAddress"));
	}

	@Test
	public void searchByEachField() throws Exception {
		addAlice();
		contacts("addContact", "{\"name\":{\"givenName\":\"Bob\"}}");
		// Each pair is a filter key and a partial text that must match Alice and no one else; the
		// second contact has none of these fields filled.
		String[][] searches = { { "name", "Ali" }, { "email", "alice@" }, { "phoneNumber", "1234" },
				{ "organization", "ETR" }, { "address", "Main" }, { "urls", "alice.example" }, { "note", "work" },
				{ "nickName", "Al" } };
		for (String[] search : searches) {
			JSONArray found = contacts("getContacts", new JSONObject().put(search[0], search[1]).toString()).getJSONArray("result");
			assertEquals(search[0], 1, found.length());
		}
		assertEquals(0, contacts("getContacts", "{\"name\":\"Zed\"}").getJSONArray("result").length());
	}

	@Test
	public void updateAndDeleteContacts() throws Exception {
		addAlice();
		contacts("addContact", "{\"name\":{\"givenName\":\"Bob\"}}");
		// The update payload has no id field; it gives an empty urls list, a changed second phone
		// number and a new address.
		contacts("updateContact", "{\"name\":{\"givenName\":\"Alice\",\"familyName\":\"Lee\"},\"urls\":[],"
				+ "\"phoneNumbers\":[{\"type\":\"mobile\",\"value\":\"0101234\"},{\"type\":\"work\",\"value\":\"0201111\"}],"
				+ "\"addresses\":[{\"type\":\"home\",\"street\":\"2 Sea Rd\",\"locality\":\"Busan\",\"country\":\"KR\"}]}");
		JSONObject alice = contacts("getContacts", "{\"name\":\"Alice\"}").getJSONArray("result").getJSONObject(0);
		assertEquals("Alice Lee", alice.getJSONObject("name").getString("displayName"));
		// what the update leaves out stays; a changed address is found by its new city
		assertEquals("met at work", alice.getString("note"));
		// each number changes its own row
		assertEquals("0101234", alice.getJSONArray("phoneNumbers").getJSONObject(0).getString("value"));
		assertEquals("0201111", alice.getJSONArray("phoneNumbers").getJSONObject(1).getString("value"));
		assertEquals(1, contacts("getContacts", "{\"address\":\"Busan\"}").getJSONArray("result").length());

		// deleteContact takes the bare id string as its parameter.
		contacts("deleteContact", alice.getString("id"));
		assertEquals(1, contacts("getAllContacts", "").getJSONArray("result").length());
		contacts("deleteAllContacts", "");
		assertEquals(0, contacts("getAllContacts", "").getJSONArray("result").length());
	}

	@Test
	public void missingFieldsAreFilledOrRefused() throws Exception {
		// A contact with only an email and no name is still accepted, and its email reads back.
		contacts("addContact", "{\"emails\":[{\"value\":\"x@example.org\"}]}");
		JSONObject nameless = contacts("getAllContacts", "").getJSONArray("result").getJSONObject(0);
		assertEquals("x@example.org", nameless.getJSONArray("emails").getJSONObject(0).getString("value"));
		// getContacts with an empty parameter fails rather than listing every contact.
		assertFalse(post("ContactManager", "getContacts", "").getBoolean("success"));
	}
}
