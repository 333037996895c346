package fr.solrivo.smartguide.data.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * structure.json of a guide. action names the activity the splash opens; viewControllers holds the
 * idx of the root pages in order.
 */
public class AppStructure {

    public String title;

    public String backgroundSplash;

    public String action;

    public List<Integer> viewControllers = new ArrayList<>();

    public List<ViewControllerDescription> viewControllerDescriptions = new ArrayList<>();

    protected List<ClassStyleDescription> classStyleDescriptions = new ArrayList<>();

    /**
     * Null when the class has no style.
     */
    public ClassStyleDescription getClassStyleDescription(String className) {
        for (ClassStyleDescription classStyleDescription : classStyleDescriptions) {
            if (className.equals(classStyleDescription.class_name)) {
                return classStyleDescription;
            }
        }
        return null;
    }

    /**
     * Null when no view controller has that idx.
     */
    public ViewControllerDescription getViewControllerDescription(int idx) {
        for (ViewControllerDescription viewControllerDescription : viewControllerDescriptions) {
            if (viewControllerDescription.getIdx() == idx) {
                return viewControllerDescription;
            }
        }
        return null;
    }
}
