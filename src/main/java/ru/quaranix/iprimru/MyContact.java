/*
 * Data holder for one device contact and the company matched to it by phone number.
 */
package ru.quaranix.iprimru;

import java.util.ArrayList;
import java.util.List;

public class MyContact {
    public String id;
    public String name = "";
    public String originname = "";
    public Integer idcompany;
    /**
     * Both lists are static: each constructor call replaces them, so every instance sees the
     * numbers of the contact created last.
     */
    public static List<String> mNumbersList = new ArrayList<>();
    public static List<String> mCompanyNumbersList = new ArrayList<>();


    public MyContact(String Id, List<String> numbers){
        id = Id;
        idcompany = 0;

        mNumbersList = new ArrayList<>(numbers);
        mCompanyNumbersList = new ArrayList<>();


    }
}
