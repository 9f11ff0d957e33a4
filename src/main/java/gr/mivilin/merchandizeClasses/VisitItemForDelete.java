/*
 * Carries the identifiers and per-category counts for one visit that is being deleted, and moves
 * part of them between Android components as a Parcelable. A caller fills it through the setters.
 * writeToParcel and the Parcel constructor then carry visitId, soid and ten counters in a fixed
 * order, and CREATOR uses that order to rebuild the object. The three arrays, the survey ID list
 * and numOfNewMerch live only in memory and do not pass through the parcel.
 */
package gr.mivilin.merchandizeClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VisitItemForDelete implements Parcelable {

    private String visitId;
    private String soid;
    /**
     * This field and the three below it are not written to the parcel, so an instance rebuilt by
     * CREATOR has all four as null.
     */
    private String[] merchDataHeaderToDelete;
    private String[][] InvMasterToDelete;
    private String[][] FidToDelete;
    private ArrayList<String> surveysDataIDVtr;
    private int numberOfSignatures;

    private int numOfMerch;
    /**
     * Not written to the parcel and not set in the default constructor, so it is 0 both after new
     * and after rebuilding from a parcel.
     */
    private int numOfNewMerch;
    private int numOfSurveys;
    private int numOfImages;
    private int numOfLocationTasks;
    private int numOfDocuments;
    private int numOfXVNDocuments;
    private int numOfCollectionDocuments;
    private int numOfMusicUseDocuments;
    private int numOfNewMusicUses;

    /**
     * Sets each parcelled counter to 0. Int fields already default to 0, so these lines only make
     * the starting state explicit. visitId and soid stay null.
     */
    public VisitItemForDelete(){
        numOfMerch = 0;
        numOfSurveys = 0;
        numOfImages = 0;
        numOfLocationTasks = 0;
        numOfDocuments = 0;
        numOfXVNDocuments = 0;
        numOfCollectionDocuments = 0;
        numberOfSignatures = 0;
        numOfMusicUseDocuments = 0;
        numOfNewMusicUses = 0;
    }

    /**
     * Reads back in exactly the order writeToParcel writes: two strings, then the ten ints from
     * numOfMerch to numOfNewMusicUses. Parcel values carry no names, so a field added to one
     * method must go to the same position in the other. Otherwise every later value lands in the
     * wrong field.
     */
    public VisitItemForDelete(Parcel in) {
        this.visitId = in.readString();
        this.soid = in.readString();
        this.numOfMerch = in.readInt();
        this.numOfSurveys = in.readInt();
        this.numOfImages = in.readInt();
        this.numOfLocationTasks = in.readInt();
        this.numOfDocuments = in.readInt();
        this.numOfXVNDocuments = in.readInt();
        this.numOfCollectionDocuments = in.readInt();
        this.numberOfSignatures = in.readInt();
        this.numOfMusicUseDocuments = in.readInt();
        this.numOfNewMusicUses = in.readInt();
    }

    /**
     * Android finds this static field by the name CREATOR to recreate instances. newArray only
     * allocates, so each slot starts as null.
     */
    public static final Parcelable.Creator<VisitItemForDelete> CREATOR = new Parcelable.Creator<VisitItemForDelete>() {
        public VisitItemForDelete createFromParcel(Parcel in) {
            return new VisitItemForDelete(in);
        }

        public VisitItemForDelete[] newArray(int size) {
            return new VisitItemForDelete[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        // writeString accepts null, so a null visitId or soid comes back as null.
        dest.writeString(this.visitId);
        dest.writeString(this.soid);
        dest.writeInt(this.numOfMerch);
        dest.writeInt(this.numOfSurveys);
        dest.writeInt(this.numOfImages);
        dest.writeInt(this.numOfLocationTasks);
        dest.writeInt(this.numOfDocuments);
        dest.writeInt(this.numOfXVNDocuments);
        dest.writeInt(this.numOfCollectionDocuments);
        dest.writeInt(this.numberOfSignatures);
        dest.writeInt(this.numOfMusicUseDocuments);
        dest.writeInt(this.numOfNewMusicUses);
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getSoid() {
        return soid;
    }

    public void setSoid(String soid) {
        this.soid = soid;
    }

    public int getNumOfMerch() {
        return numOfMerch;
    }

    public void setNumOfMerch(int numOfMerch) {
        this.numOfMerch = numOfMerch;
    }

    public int getNumOfNewMerch() { return numOfNewMerch; }

    public void setNumOfNewMerch(int numOfNewMerch) { this.numOfNewMerch = numOfNewMerch; }

    public int getNumOfSurveys() {
        return numOfSurveys;
    }

    public void setNumOfSurveys(int numOfSurveys) {
        this.numOfSurveys = numOfSurveys;
    }

    public int getNumOfImages() {
        return numOfImages;
    }

    public void setNumOfImages(int numOfImages) {
        this.numOfImages = numOfImages;
    }

    public int getNumOfLocationTasks() {
        return numOfLocationTasks;
    }

    public void setNumOfLocationTasks(int numOfLocationTasks) {
        this.numOfLocationTasks = numOfLocationTasks;
    }

    public int getNumOfDocuments() {
        return numOfDocuments;
    }

    public void setNumOfDocuments(int numOfDocuments) {
        this.numOfDocuments = numOfDocuments;
    }

    public int getNumOfXVNDocuments() {
        return numOfXVNDocuments;
    }

    public void setNumOfXVNDocuments(int numOfXVNDocuments) {
        this.numOfXVNDocuments = numOfXVNDocuments;
    }

    public int getNumOfCollectionDocuments() {
        return numOfCollectionDocuments;
    }

    public void setNumOfCollectionDocuments(int numOfCollectionDocuments) {
        this.numOfCollectionDocuments = numOfCollectionDocuments;
    }

    public ArrayList<String> getSurveysDataIDVtr() {
        return surveysDataIDVtr;
    }

    public void setSurveysDataIDVtr(ArrayList<String> surveysDataIDVtr) {
        this.surveysDataIDVtr = surveysDataIDVtr;
    }

    /**
     * Returns the stored array itself, so changes made through it are seen by this object. The
     * setter likewise keeps the caller's array without copying it.
     */
    public String[][] getInvMasterToDelete() {
        return InvMasterToDelete;
    }

    public void setInvMasterToDelete(String[][] invMasterToDelete) {
        InvMasterToDelete = invMasterToDelete;
    }

    public String[] getMerchDataHeaderToDelete() {
        return merchDataHeaderToDelete;
    }

    public void setMerchDataHeaderToDelete(String[] merchDataHeaderToDelete) {
        this.merchDataHeaderToDelete = merchDataHeaderToDelete;
    }

    public String[][] getFidToDelete() {
        return FidToDelete;
    }

    public void setFidToDelete(String[][] fidToDelete) {
        FidToDelete = fidToDelete;
    }

    public int getNumberOfSignatures() {
        return numberOfSignatures;
    }

    public void setNumberOfSignatures(int numberOfSignatures) {
        this.numberOfSignatures = numberOfSignatures;
    }


    public int getNumOfMusicUseDocuments() {
        return numOfMusicUseDocuments;
    }

    public void setNumOfMusicUseDocuments(int numOfMusicUseDocuments) {
        this.numOfMusicUseDocuments = numOfMusicUseDocuments;
    }


    public int getNumOfNewMusicUses() {
        return numOfNewMusicUses;
    }

    public void setNumOfNewMusicUses(int numOfNewMusicUses) {
        this.numOfNewMusicUses = numOfNewMusicUses;
    }
}
