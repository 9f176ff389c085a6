/*
 * Holds seven boxed presence flags, a year, two strings and a list of integer tags, filled only
 * through Lombok-generated setters. Lombok's generated equals and hashCode use all eleven instance
 * fields, so two objects are equal only when every field matches, with null matching null.
 * toString renders all of them for logging.
 */
package icao.datagroup;

import java.io.Serializable;
import java.util.List;
import lombok.EqualsAndHashCode;
import lombok.Setter;
import textutil.LogText;

@EqualsAndHashCode
public class DataGroup12 implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes instances serialized earlier fail
     * to deserialize.
     */
    private static final long serialVersionUID = 555299L;

    // Declaration order sets the order in which fields are combined by equals and hashCode.
    @Setter
    private Boolean dateOfIssuePresent;

    @Setter
    private Boolean endorsementsObservationsPresent;

    @Setter
    private Boolean imageOfBackPresent;

    @Setter
    private Boolean imageOfFrontPresent;

    @Setter
    private Boolean issuingAuthorityPresent;

    @Setter
    private Boolean otherPersonDetailsPresent;

    @Setter
    private Boolean taxExitRequirementsPresent;

    /**
     * Boxed, so null means no year was set, which is distinct from zero.
     */
    @Setter
    private Integer yearOfIssue;

    @Setter
    private String personalisationTime;

    @Setter
    private String personalizationDeviceSerialNumber;

    /**
     * Lombok's equals compares this with List.equals, so the same tags in a different order make
     * two objects unequal.
     */
    @Setter
    private List<Integer> tagPresenceList;

    @Override
    public String toString() {
        // Fields appear here in name order, not declaration order, so a new field must be slotted
        // in by name to keep the log layout consistent.
        return LogText.startBuilder("ICAODG12(dateOfIssuePresent=").append(dateOfIssuePresent)
                .append(", endorsementsObservationsPresent=").append(endorsementsObservationsPresent)
                .append(", imageOfBackPresent=").append(imageOfBackPresent).append(", imageOfFrontPresent=")
                .append(imageOfFrontPresent).append(", issuingAuthorityPresent=").append(issuingAuthorityPresent)
                .append(", otherPersonDetailsPresent=").append(otherPersonDetailsPresent)
                .append(", personalisationTime=").append(personalisationTime)
                .append(", personalizationDeviceSerialNumber=").append(personalizationDeviceSerialNumber)
                .append(", tagPresenceList=").append(tagPresenceList).append(", taxExitRequirementsPresent=")
                .append(taxExitRequirementsPresent).append(", yearOfIssue=").append(yearOfIssue).append(")").toString();
    }

}
