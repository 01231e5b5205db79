/*
 * Finds the left or right page of the two-page spread that holds a page. The odd and even sides
 * swap for right-to-left languages.
 */
package my.smart.reader.logic;

public class PageNumber {

    /**
     * Left-to-right: 4 gives 3, and 3 stays. Right-to-left: 3 gives 4, and 4 stays.
     */
    public static int getLeftPageNumber(int pageNumber, String locale) {
        int leftPageNumber = pageNumber;
        if(Locale.isLTR(locale)){
            if(leftPageNumber % 2 == 0)
                leftPageNumber = pageNumber-1;
        }
        else {
            if(leftPageNumber % 2 != 0)
                leftPageNumber = pageNumber + 1;
        }
        return leftPageNumber;
    }

    /**
     * Mirror rule: left-to-right 3 gives 4, and right-to-left 4 gives 3.
     */
    public static int getRightPageNumber(int pageNumber, String locale) {
        int rightPageNumber = pageNumber;
        if(Locale.isLTR(locale)){
            if(rightPageNumber % 2 != 0)
                rightPageNumber = pageNumber + 1;
        }
        else {
            if(rightPageNumber % 2 == 0)
                rightPageNumber = pageNumber - 1;
        }
        return rightPageNumber;
    }
}
