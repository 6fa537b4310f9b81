package com.callarix.iBridalGown.mydresses;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.callarix.iBridalGown.AppHarness;
import com.callarix.iBridalGown.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class MyDressesTest extends AppHarness {

	private ListView dressList() {
		return (ListView) screen(MyDressesRoot.group, "MyDressesList").findViewById(R.id.myDressesListView);
	}

	private AddDressActivity openAddDress() {
		click(screen(MyDressesRoot.group, "MyDressesList").findViewById(R.id.btnAddDress));
		return screen(MyDressesRoot.group, "AddDressActivity");
	}

	private static void type(AddDressActivity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	@Test
	public void listsTheSavedDressesInTheirOrder() {
		dress("Vera", "Lace and Lilies");
		dress("Monique", "Ivory Aisle");
		enterApp();
		assertEquals(Arrays.asList("Designer: Monique", "Designer: Vera"), rows(dressList(), R.id.mydresses_designer));
		assertEquals(Arrays.asList("Salon: Ivory Aisle", "Salon: Lace and Lilies"), rows(dressList(), R.id.mydresses_salon));
	}

	@Test
	public void addsACompleteDressAtTheTopAndRefusesAnIncompleteOne() {
		dress("Vera", "Lace and Lilies");
		enterApp();
		AddDressActivity form = openAddDress();
		type(form, R.id.editDesigner, "Monique");
		click(form.findViewById(R.id.btnSave));
		assertEquals("Required Fields", title(alert()));
		assertEquals(Arrays.asList("Vera"), designers());

		type(form, R.id.editName, "  Ivory Aisle ");
		click(form.findViewById(R.id.btnSave));
		assertEquals(Arrays.asList("Monique", "Vera"), designers());
		assertEquals("Ivory Aisle", db().fetchDresses().get(0).salon.name);
		assertEquals(Arrays.asList("Designer: Monique", "Designer: Vera"), rows(dressList(), R.id.mydresses_designer));
	}
}
