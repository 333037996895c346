/*
 * Checks with Robolectric how a parsed guide becomes session data: media roles on POIs, colour
 * defaults overridden by class styles, the order of root pages, the Java type of numbers read from
 * JSON, and the cartel-prefixed title. Most cases start from SampleGuide.open(). The private
 * helpers instead build an AppSession or a POI straight from an inline JSON string through
 * Utils.parseJsonString, so a test can vary a single key and see its effect.
 */
package fr.solrivo.smartguide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    // The session links media roles; list and coverflow photos fall back to the player image when the POI has none.
    @Test
    public void sessionLinksMediaToPOIs() {
        AppSession session = SampleGuide.open();
        // POI 1 of the sample has a different file for each role, so each accessor must return its
        // own file rather than the main photo.
        POI venus = session.appContent.getPOI(1);
        assertEquals("photo_1.png", venus.mainPhoto().filename);
        assertEquals("thumb_1.png", venus.listPhoto().filename);
        assertEquals("cover_1.png", venus.coverflowPhoto().filename);
        assertEquals(2, venus.additionalMediasCount());
        // POI 3 has only a main photo, so the list and coverflow accessors both return
        // photo_3.png.
        POI triangle = session.appContent.getPOI(3);
        assertEquals("photo_3.png", triangle.listPhoto().filename);
        assertEquals("photo_3.png", triangle.coverflowPhoto().filename);
    }

    // The AppSession class style overrides each default it names; missing keys and a missing style keep them.
    @Test
    public void classStylesOverrideDefaults() {
        AppSession s = SampleGuide.open();
        // The twelve expected values are in the same order as the twelve fields read below. A
        // mismatch reports an array index, and that index maps back to the field at that position.
        assertArrayEquals(new String[]{"#1E1E1E", "#2B2B2B", "#E65028", "#F2FFFFFF", "#333333", "#2B2B2B",
                        "#E65028", "#E65028", "#DDDDDD", "#2B2B2B", "#E65028", "#FFFFFF"},
                new String[]{s.COLOR_STATUS_BAR, s.BACKGROUND_NAVBAR, s.COLOR_TINT_SELECTED,
                        s.BACKGROUND_DIALOG_BACKGROUND, s.COLOR_DIALOG_TEXT, s.COLOR_DIALOG_BUTTON_TEXT,
                        s.COLOR_DIALOG_BUTTON_TEXT_SELECTED, s.COLOR_DIALOG_FINISHED_PROGRESS,
                        s.COLOR_DIALOG_UNFINISHED_PROGRESS, s.COLOR_BACKGROUND_DROP_DOWN_TITLE,
                        s.COLOR_DROP_DOWN_VALIDATE, s.COLOR_SPINNER_ON_OFF});

        // Only app_color_title is set here. The status bar, spinner and title font checks below
        // show which defaults survive a partial style.
        AppSession one = session("{\"classStyleDescriptions\":[{\"class_name\":"
                + "\"fr.solrivo.smartguide.application.AppSession\",\"description\":{\"app_color_title\":\"#123456\"}}]}");
        assertEquals("#123456", one.COLOR_TITLE);
        assertEquals("#CCCCCC", one.COLOR_STATUS_BAR);
        assertEquals("#555555", one.COLOR_SPINNER_ON_OFF);
        // The title font keeps its default, which is asserted here as an empty string.
        assertEquals("", one.FONT_TITLE);

        // A style whose class_name names another class is ignored, so the title keeps the default
        // #FFFFFF.
        AppSession none = session("{\"classStyleDescriptions\":[{\"class_name\":\"other.Class\","
                + "\"description\":{\"app_color_title\":\"#123456\"}}]}");
        assertEquals("#FFFFFF", none.COLOR_TITLE);
    }

    // Root pages follow viewControllers, not the descriptions' order; ids without a description are skipped, non-root pages (sample's 5) left out.
    @Test
    public void orderedViewControllersKeepOrderAndSkipMissing() {
        // viewControllers lists 3, 9 and 1, but descriptions exist only for 1 and 3. The expected
        // result 3, 1 shows that the list order wins and that id 9 is dropped without an error.
        AppStructure structure = (AppStructure) Utils.parseJsonString("{\"viewControllers\":[3,9,1],"
                + "\"viewControllerDescriptions\":[{\"idx\":1,\"action\":\"a\"},{\"idx\":3,\"action\":\"b\"}]}",
                AppStructure.class);
        assertEquals(Arrays.asList(3, 1), idxs(StructureManager.getOrderedViewControllers(structure)));
        // The sample guide has root pages 1 to 4. Page 5 is described but must not appear in the
        // result.
        assertEquals(Arrays.asList(1, 2, 3, 4),
                idxs(StructureManager.getOrderedViewControllers(SampleGuide.open().appStructure)));
    }

    // Whole numbers read from a guide are Integer, also inside a mixed list, as ListPOISearchFragment and right_action cast them.
    @Test
    public void descriptionNumbersAreIntegers() {
        AppStructure structure = SampleGuide.open().appStructure;
        ViewControllerDescription list = structure.getViewControllerDescription(1);
        // Comparing with Integer 1 and 2 fails if the parser yields Double or Long, because
        // Integer.equals is false for other numeric types.
        assertEquals(Arrays.<Object>asList("Tour A", 1, "Tour B", 2), list.getDescription("list_tours"));
        assertEquals(Integer.valueOf(1), list.getDescription("list_cell_type"));
        // Resolving the right action through the structure must reach the sample page titled
        // Lexicon; the title is read with the application context.
        assertEquals("Lexicon", list.getRightActionViewController(RuntimeEnvironment.getApplication(), structure)
                .getTitle(RuntimeEnvironment.getApplication()));
    }

    // The cartel number prefixes the title; a missing (empty) or null cartel gives the title alone.
    @Test
    public void titleCartel() {
        assertEquals("1. Venus", SampleGuide.open().appContent.getPOI(1).getTitleCartel());
        // With no cartel_number key at all, the title is returned unchanged.
        assertEquals("Loose", poi("{\"title\":\"Loose\"}").getTitleCartel());
        assertEquals("Loose", poi("{\"title\":\"Loose\",\"cartel_number\":null}").getTitleCartel());
    }

    /**
     * Wraps an inline structure in a session at index 2, passing null or "none" for every other
     * constructor input, so a test can vary only the structure.
     */
    private static AppSession session(String structureJson) {
        Application app = RuntimeEnvironment.getApplication();
        AppStructure structure = (AppStructure) Utils.parseJsonString(structureJson, AppStructure.class);
        return new AppSession(2, app, structure, null, null, null, "none", null);
    }

    private static POI poi(String json) {
        return (POI) Utils.parseJsonString(json, POI.class);
    }

    /**
     * Reduces pages to their idx values so that order can be checked with plain list equality.
     */
    private static List<Integer> idxs(List<ViewControllerDescription> viewControllers) {
        List<Integer> result = new ArrayList<>();
        for (ViewControllerDescription viewController : viewControllers) {
            result.add(viewController.getIdx());
        }
        return result;
    }
}
