/*
 * Builds and queues the client's outgoing game messages. Most senders open a PacketStream with a
 * type byte, write their arguments in a fixed order through getDataOutput(), pass the stream to
 * the shared NetConnection with enqueue, and close it. Some types have two levels: buildPacketA,
 * buildPacketB and buildPacketC write a group byte (-29, -28 or -30) and then a sub-command byte,
 * and the payload follows. A few senders first close the open menu, read the local player or
 * session, or check a feature flag. Callers reach the object through getInstance(), and the static
 * block fills the string fields through decodeString before any sender runs.
 */
package app.game3;

import java.io.IOException;

public final class PacketSender {
	/**
	 * Creates the object on the first call and returns that same object afterwards. The
	 * NetConnection it uses is fetched when the object is built.
	 */
	public static PacketSender getInstance() {
		if (instance == null)
			instance = new PacketSender();
		return instance;
	}

	/**
	 * Shared object handed out by getInstance. It stays null until the first call.
	 */
	private static PacketSender instance;
	/**
	 * Filled once by the static block from decodeString. The three builders read tagA, tagB and
	 * tagC, one each.
	 */
	private static String tagA;
	private static String tagB;
	private static String tagC;
	/**
	 * Name of a system property whose value is sent in the login info packet. When the name is
	 * empty, the lookup is skipped.
	 */
	private static String propertyKey;
	/**
	 * Record key passed to RecordStorage.readText in sendLoginWithFlags.
	 */
	private static String keyString;
	/**
	 * Text shown by sendSelectDefPos when the feature check fails.
	 */
	private static String errorMessage;

	/**
	 * Taken from NetConnection.getInstance() when this object is constructed. Every enqueue in
	 * this class goes through this reference.
	 */
	private NetConnection connection = NetConnection.getInstance();
	/**
	 * Last coordinates passed to setPosition. They are stored only after both shorts have been
	 * written.
	 */
	private int posX;
	private int posY;

	// Packet of group -29 followed by the given sub-command byte
	private static PacketStream buildPacketA(byte command) {
		PacketStream packet = new PacketStream((byte) -29);
		tagA.concat(String.valueOf(command));
		try {
			// An IOException from this write is only printed, so the caller still gets the packet
			// with the group byte already in it.
			packet.getDataOutput().writeByte(command);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return packet;
	}

	// Packet of group -28 followed by the given sub-command byte
	private static PacketStream buildPacketB(byte command) {
		PacketStream packet = new PacketStream((byte) -28);
		tagB.concat(String.valueOf(command));
		try {
			// Same pattern as buildPacketA. The payload that the caller writes comes after the
			// group byte -28 and this sub-command byte.
			packet.getDataOutput().writeByte(command);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return packet;
	}

	// Packet of group -30 followed by the given sub-command byte
	private static PacketStream buildPacketC(byte command) {
		PacketStream packet = new PacketStream((byte) -30);
		tagC.concat(String.valueOf(command));
		try {
			// The caller adds its payload after this sub-command byte and must close the packet
			// itself.
			packet.getDataOutput().writeByte(command);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return packet;
	}

	/**
	 * Type 1 carries x and then y as shorts. The packet is closed only on the normal path, because
	 * the catch skips the close.
	 */
	public final void setPosition(int x, int y) {
		try {
			PacketStream packet = new PacketStream((byte) 1);
			packet.getDataOutput().writeShort(x);
			packet.getDataOutput().writeShort(y);
			posX = x;
			posY = y;

			// The coordinates are recorded just before queuing. If either write throws, posX and
			// posY keep their old values.
			connection.enqueue(packet);
			packet.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends type 11 with the slot byte. Then, whether or not sending worked, it inspects the local
	 * player's item in that slot: category 24 triggers a session refresh and a banner. The slot
	 * must be a valid index into the local player's items array, or the check throws.
	 */
	public final void sendByteB(int slot) {

		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 11);
			packet.getDataOutput().writeByte(slot);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The finally closes the packet whether the writes and the enqueue succeed or fail.
			// Most senders below follow this same try/finally shape.
			packet.close();
		}

		// The null test comes first, so an empty slot skips the category test without reading
		// info.
		if (Actor2.getLocalPlayer().items[slot]!=null&&Actor2.getLocalPlayer().items[slot].info.category == 24) {
			Session.getSession().refresh();
			Banner.show("");
		}
	}

	/**
	 * Group -30, sub-command -86, followed by the value as one byte. sendByteX forwards here after
	 * widening its byte.
	 */
	public final void sendByteXc(int value) {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -86);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Closes the menu before sending. Type 19 lists the bonus byte of each non-null item in array
	 * order, with no count: [a, null, b] sends a.bonus and then b.bonus.
	 */
	public final void sendStringSelCards(TimedItem[] items) {
		GameScreen.instance.closeMenu();
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 19);
			for (int i = 0; i < items.length; i++)
				if (items[i] != null)
					packet.getDataOutput().writeByte(items[i].bonus);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Closes the menu, then sends type 22 with a single bonus byte. The item must not be null.
	 */
	public final void sendStringSelCard(TimedItem item) {

		GameScreen.instance.closeMenu();
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 22);
			packet.getDataOutput().writeByte(item.bonus);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 29 carries the kind byte and then three bytes, in argument order.
	 */
	public final void sendFourBytes(byte kind, int first, int second, int third) {
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 29);
			packet.getDataOutput().writeByte(kind);
			packet.getDataOutput().writeByte(first);
			packet.getDataOutput().writeByte(second);
			packet.getDataOutput().writeByte(third);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -30, sub-command -104, followed by a four-byte int. Group -28 reuses -104 in
	 * sendIntPair, and the group byte separates the two.
	 */
	public final void sendIntG(int value) {
		PacketStream packet = null;

		try {
			packet = buildPacketC((byte) -104);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 43 followed by one int.
	 */
	public final void sendIntO(int value) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 43);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Closes the menu and sends type 21: the flag as a boolean, the main item's bonus, then the
	 * bonus of each non-null entry in items. The main item is not checked against the array, so it
	 * is sent again if it also appears there.
	 */
	public final void sendCheckSelArm(TimedItem item, TimedItem[] items, boolean flag) {

		GameScreen.instance.closeMenu();
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 21);
			packet.getDataOutput().writeBoolean(flag);
			packet.getDataOutput().writeByte(item.bonus);

			for (int i = 0; i < items.length; i++) {
				if (items[i] != null)
					packet.getDataOutput().writeByte(items[i].bonus);
			}

			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Closes the menu and sends type 111: the main item's bonus, then the bonus of each item whose
	 * info.code is 455, 456 or 457. The size of Session.pendingList is printed before and after
	 * the send.
	 */
	public final void sendSomeSelCards2(TimedItem item, TimedItem[] items) {
		System.out.println("1");
		GameScreen.instance.closeMenu();
		PacketStream packet = null;

		System.out.println(String.valueOf(Session.pendingList.size()));

		try {

			packet = new PacketStream((byte) 111);
			packet.getDataOutput().writeByte(item.bonus);

			for (int i = 0; i < items.length; i++) {
				// Other codes are left out. An array holding codes 455, 100 and 457 adds two bytes
				// after the main bonus.
				if (items[i] != null
						&& ((items[i].info.code == 455) || (items[i].info.code == 456) || (items[i].info.code == 457)))
					packet.getDataOutput().writeByte(items[i].bonus);
			}

			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

		System.out.println(String.valueOf(Session.pendingList.size()));

	}

	/**
	 * Closes the menu and builds type 112 from the main bonus and every item with code 454. The
	 * packet is queued only if at least 20 of those were written; otherwise the warning text is
	 * shown. The finally closes the packet in both cases.
	 */
	public final void sendCheckSelCards(TimedItem item, TimedItem[] items) {

		GameScreen.instance.closeMenu();
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 112);
			packet.getDataOutput().writeByte(item.bonus);
			int count = 0;

			for (int i = 0; i < items.length; i++) {
				if (items[i] != null && items[i].info.code == 454) {
					packet.getDataOutput().writeByte(items[i].bonus);
					count++;
				}
			}

			// For example, 19 matching items write 19 bytes that are then discarded with the
			// packet, while 20 or more are sent.
			if (count >= 20)
				this.connection.enqueue(packet);
			else
				GameScreen.showMessage(StringTable.warningText);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 110 carries the first item with code 10 or 11, then every item with code 455 or 456,
	 * each as its bonus byte.
	 */
	public final void sendSiegeWeapon(TimedItem[] items) {
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 110);

			for (int i = 0; i < items.length; i++) {
				if (items[i] != null && (items[i].info.code == 10 || items[i].info.code == 11)) {
					packet.getDataOutput().writeByte(items[i].bonus);
					// The break keeps only one leading item. If no item has code 10 or 11, the
					// packet starts directly with the 455/456 bytes.
					break;
				}
			}

			// The second pass scans the whole array again, independent of where the first pass
			// stopped.
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null && (items[i].info.code == 455 || items[i].info.code == 456))
					packet.getDataOutput().writeByte(items[i].bonus);
			}

			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Shows errorMessage and returns unless Config reports featureFlag through isSet or
	 * hasFeature; either one is enough. In that case the menu stays open and nothing is built.
	 */
	public final void sendSelectDefPos(int position, int amount) {
		if (!Config.isSet(Config.featureFlag) && !Config.hasFeature(Config.featureFlag)) {
			GameScreen.showMessage(errorMessage);
			return;
		}
		GameScreen.instance.closeMenu();
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 14);
			packet.getDataOutput().writeByte(position);
			// An amount of 1 or less is sent as 1, so 0 or -5 become 1 while 7 stays 7. The int
			// field is present in every case.
			if (amount > 1)
				packet.getDataOutput().writeInt(amount);
			else
				packet.getDataOutput().writeInt(1);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -30, sub-command -79, followed by one int.
	 */
	public final void sendIntT(int value) {

		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -79);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -30, sub-command -105, followed by one int. Group -28 uses -105 in sendIntAh.
	 */
	public final void sendIntF(int value) {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -105);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -95, followed by the text as a UTF string.
	 */
	public final void sendStringC(String text) {

		PacketStream packet = null;
		try {

			packet = buildPacketB((byte) -95);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 79 followed by one UTF string.
	 */
	public final void sendStringU(String text) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 79);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -30, sub-command -83, followed by one string. Group -28 uses -83 in sendRevive.
	 */
	public final void sendStringV(String text) {

		PacketStream packet = null;
		try {

			packet = buildPacketC((byte) -83);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -99, followed by the two strings in argument order.
	 */
	public final void sendStringPair(String first, String second) {
		PacketStream packet = null;
		try {

			packet = buildPacketB((byte) -99);
			packet.getDataOutput().writeUTF(first);
			packet.getDataOutput().writeUTF(second);
			connection.enqueue(packet);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 118 carries the three strings in argument order. sendStringShort uses the same type
	 * byte with a string and a short, so the type byte alone does not fix the layout. The packet
	 * is closed only if every write succeeds.
	 */
	public final void sendThreeStrings(String login, String password, String email) {
		try {
			PacketStream packet = new PacketStream((byte) 118);
			packet.getDataOutput().writeUTF(login);
			packet.getDataOutput().writeUTF(password);
			packet.getDataOutput().writeUTF(email);
			this.connection.enqueue(packet);
			packet.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Type 123 carries the seven strings in argument order, with nick last.
	 */
	public final void sendSevenStrings(String os, String oi, String oc, String ds, String di, String dc, String nick) {
		try {
			PacketStream packet = new PacketStream((byte) 123);
			packet.getDataOutput().writeUTF(os);
			packet.getDataOutput().writeUTF(oi);
			packet.getDataOutput().writeUTF(oc);
			packet.getDataOutput().writeUTF(ds);
			packet.getDataOutput().writeUTF(di);
			packet.getDataOutput().writeUTF(dc);
			packet.getDataOutput().writeUTF(nick);
			this.connection.enqueue(packet);
			packet.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Type 34 with a short. Java overload resolution picks this version for a short argument and
	 * sendShort(int), which sends type 41, for an int.
	 */
	public final void sendShort(short value) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 34);
			packet.getDataOutput().writeShort(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Joins the two parts with one space, so "ab" and "cd" give "ab cd". It then sends type -21
	 * with that text and the kind byte. Exceptions are swallowed without printing. sendStringNeg21
	 * uses the same type without the kind byte.
	 */
	public final void sendStringFriendAndBye(String first, String second, byte kind) {

		String text = first + " " + second;
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) -21);
			packet.getDataOutput().writeUTF(text);
			packet.getDataOutput().writeByte(kind);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -93, followed by one string.
	 */
	public final void sendStringD(String text) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -93);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -30, sub-command -61, followed by one int.
	 */
	public final void sendIntAc(int value) {

		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -61);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -30, sub-command -63, followed by one int.
	 */
	public final void sendIntAb(int value) {

		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -63);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type -20 followed by one string.
	 */
	public final void sendStringAsamblea(String text) {

		PacketStream packet = null;

		try {

			packet = new PacketStream((byte) -20);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Closes the menu and sends type 126 with the bonus byte of each non-null item, with no count.
	 */
	public final void send14136(TimedItem[] items) {

		GameScreen.instance.closeMenu();
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 126);

			for (int i = 0; i < items.length; i++) {
				if (items[i] != null)
					packet.getDataOutput().writeByte(items[i].bonus);
			}

			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -30, sub-command -62, followed by one int. Group -28 uses -62 in sendRequestLeave.
	 */
	public final void sendIntAd(int value) {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -62);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -29, sub-command -122, followed by the text. Only IOException is caught, so runtime
	 * exceptions reach the caller, and the close runs only on success.
	 */
	public final void sendStringLogin(String text) {
		try {
			PacketStream packet = buildPacketA((byte) -122);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
			packet.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Group -28, sub-command -90, followed by one int.
	 */
	public final void sendIntAf(int value) {

		PacketStream packet = null;

		try {
			packet = buildPacketB((byte) -90);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -105, followed by one int.
	 */
	public final void sendIntAh(int value) {
		PacketStream packet = null;

		try {

			packet = buildPacketB((byte) -105);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command -102, followed by one int.
	 */
	public final void sendIntAi(int value) {
		PacketStream packet = null;

		try {
			packet = buildPacketB((byte) -102);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command -103, followed by one int.
	 */
	public final void sendIntAj(int value) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -103);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 104 followed by one int.
	 */
	public final void sendIntAk(int value) {
		PacketStream packet = null;

		try {

			packet = new PacketStream((byte) 104);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 105 followed by one int.
	 */
	public final void sendIntAl(int value) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 105);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -85, followed by the kind byte and then an int.
	 */
	public final void sendByteAndInt(int kind, int value) {
		PacketStream packet = null;
		try {

			packet = buildPacketB((byte) -85);
			packet.getDataOutput().writeByte(kind);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -94, followed by the text and then a byte.
	 */
	public final void sendStringByte(String text, int value) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -94);
			packet.getDataOutput().writeUTF(text);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -30, sub-command -60, followed by one int.
	 */
	public final void sendIntAe(int value) {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -60);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -30, sub-command -108, followed by a short and then a byte. sendByteShort uses -109
	 * with the opposite order.
	 */
	public final void sendShortByte(int shortValue, int byteValue) {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -108);
			packet.getDataOutput().writeShort(shortValue);
			packet.getDataOutput().writeByte(byteValue);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -115, followed by one int.
	 */
	public final void sendIntAa(int value) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -115);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -68, with no payload. sendSignalJoin forwards here.
	 */
	public final void sendRequestJoin() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -68);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -62, with no payload.
	 */
	public final void sendRequestLeave() {

		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -62);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 23 followed by one string.
	 */
	public final void sendStringW(String text) {
		PacketStream packet = null;

		try {
			packet = new PacketStream((byte) 23);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 81 followed by one int.
	 */
	public final void sendIntQ(int value) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 81);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 12 followed by two bytes in argument order.
	 */
	public final void sendBytePair(int first, int second) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 12);
			packet.getDataOutput().writeByte(first);
			packet.getDataOutput().writeByte(second);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Writes the -28 group and the -126 sub-command by hand, giving the same first two bytes as
	 * buildPacketB. The enqueue sits outside the try, so the packet is queued even if a write
	 * fails, and this method does not close it.
	 */
	public final void sendStringQ(String text) {

		PacketStream packet = new PacketStream((byte) -28);
		try {
			packet.getDataOutput().writeByte(-126);
			packet.getDataOutput().writeUTF(text);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.connection.enqueue(packet);
	}

	/**
	 * Type 42 followed by two bytes in argument order.
	 */
	public final void sendBytePairL(int first, int second) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 42);
			packet.getDataOutput().writeByte(first);
			packet.getDataOutput().writeByte(second);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * The same hand-built -28 header with sub-command -125, then the text and two bytes. Queuing
	 * happens after the try, as in sendStringQ.
	 */
	public final void sendStringTwoBytes(String text, int first, int second) {
		PacketStream packet = new PacketStream((byte) -28);
		try {
			packet.getDataOutput().writeByte(-125);
			packet.getDataOutput().writeUTF(text);
			packet.getDataOutput().writeByte(first);
			packet.getDataOutput().writeByte(second);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.connection.enqueue(packet);
	}

	/**
	 * Group -28, sub-command -78, followed by one string.
	 */
	public final void sendStringS(String text) {

		PacketStream packet = null;
		try {

			packet = buildPacketB((byte) -78);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -29, sub-command -125, then a description of the device in a fixed field order: client
	 * type, scale, sound flag, screen width and height, two input flags, a property value, fixed
	 * zero fields, the language code, and more fixed fields. Only IOException is caught.
	 */
	public final void sendLoginInfo() {
		try {
			PacketStream packet = buildPacketA((byte) -125);
			packet.getDataOutput().writeByte(GameMidlet.clientType);
			packet.getDataOutput().writeByte(CanvasGraphics.scale);
			packet.getDataOutput().writeBoolean(GameScreen.soundOn);
			packet.getDataOutput().writeInt(GameScreen.screenWidth);
			packet.getDataOutput().writeInt(GameScreen.screenHeight);
			packet.getDataOutput().writeBoolean(TextInput.alphaUsed);
			packet.getDataOutput().writeBoolean(GameScreen.touchEnabled);
			// The property is looked up only when propertyKey is non-empty. An empty name or an
			// unset property sends "", so writeUTF is never given null here.
			packet.getDataOutput().writeUTF(propertyKey.length() == 0 || System.getProperty(propertyKey) == null ? "" : System.getProperty(propertyKey));
			// The fixed values are byte 0 and int 0, then the language byte, int 0 and the string
			// "0". Because the fields are read by position, removing any of them shifts every
			// later field.
			packet.getDataOutput().writeByte(0);
			packet.getDataOutput().writeInt(0);
			packet.getDataOutput().writeByte(StringTable.languageCode);
			packet.getDataOutput().writeInt(0);
			packet.getDataOutput().writeUTF("0");
			this.connection.enqueue(packet);
			packet.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Queues the login info packet first, so it precedes this one in the connection's queue. It
	 * then sends group -29, sub-command -127 with the three strings, two empty strings, the stored
	 * record text and the platform id byte.
	 */
	public final void sendLoginWithFlags(String first, String second, String third) {
		getInstance().sendLoginInfo();
		try {
			PacketStream packet = buildPacketA((byte) -127);
			packet.getDataOutput().writeUTF(first);
			packet.getDataOutput().writeUTF(second);
			packet.getDataOutput().writeUTF(third);
			packet.getDataOutput().writeUTF("");
			packet.getDataOutput().writeUTF("");
			// readText is called twice. A null result is replaced by "", so writeUTF receives a
			// string.
			packet.getDataOutput().writeUTF(RecordStorage.readText(keyString) == null ? "" : RecordStorage.readText(keyString));
			packet.getDataOutput().writeByte(GameMidlet.platformId);
			this.connection.enqueue(packet);
			packet.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Type -19 followed by one string.
	 */
	public final void sendStringA(String text) {
		PacketStream packet = null;

		try {

			packet = new PacketStream((byte) -19);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -88, followed by three bytes in argument order.
	 */
	public final void sendByteThreeBytes(int first, int second, int third) {

		PacketStream packet = null;
		try {

			packet = buildPacketB((byte) -88);
			packet.getDataOutput().writeByte(first);
			packet.getDataOutput().writeByte(second);
			packet.getDataOutput().writeByte(third);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -60, followed by Session.sessionId as a byte. sendFlag has the same
	 * layout under -72.
	 */
	public final void sendFlagA() {
		PacketStream packet = null;

		try {

			packet = buildPacketB((byte) -60);
			packet.getDataOutput().writeByte(Session.sessionId);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 93 carries the text and then a byte 0.
	 */
	public final void sendStringZeroByte(String text, int value) {
		PacketStream packet = null;

		try {

			packet = new PacketStream((byte) 93);
			packet.getDataOutput().writeUTF(text);
			packet.getDataOutput().writeByte(0);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type -23 followed by one string.
	 */
	public final void sendStringBozos(String text) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) -23);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 92 carries a short and then a string. sendShortStringByte uses the same type and adds a
	 * trailing kind byte.
	 */
	public final void sendShortString(short value, String text) {

		PacketStream packet = null;

		try {

			packet = new PacketStream((byte) 92);
			packet.getDataOutput().writeShort(value);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Same type and first two fields as sendShortString, with one extra kind byte at the end.
	 */
	public final void sendShortStringByte(short value, String text, byte kind) {

		PacketStream packet = null;

		try {

			packet = new PacketStream((byte) 92);
			packet.getDataOutput().writeShort(value);
			packet.getDataOutput().writeUTF(text);
			packet.getDataOutput().writeByte(kind);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -87, followed by one string.
	 */
	public final void sendStringEt(String text) {

		PacketStream packet = null;
		try {

			packet = buildPacketB((byte) -87);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 59 followed by one string.
	 */
	public final void sendStringNt(String text) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 59);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 74 with the local player's mode as a byte, so a local player must exist when this is
	 * called.
	 */
	public final void sendOwnKind() {

		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 74);
			packet.getDataOutput().writeByte(Actor2.getLocalPlayer().mode);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 100 with the value written as one byte.
	 */
	public final void sendIntY(int value) {
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 100);
			packet.getDataOutput().writeByte(value);

			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 125 uses a leading selector byte: 1 here, and 2 in sendShortTwo. The short follows the
	 * selector.
	 */
	public final void sendShortOne(short value) {
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 125);
			packet.getDataOutput().writeByte(1);
			packet.getDataOutput().writeShort(value);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 119 with the short parameter written as one byte.
	 */
	public final void sendShortOnly(short value) {
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 119);
			packet.getDataOutput().writeByte(value);

			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 41 followed by a short. An int argument reaches this overload rather than the type-34
	 * one.
	 */
	public final void sendShort(int value) {
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 41);
			packet.getDataOutput().writeShort(value);

			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 99 followed by one int.
	 */
	public final void sendIntI(int value) {
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 99);
			packet.getDataOutput().writeInt(value);

			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 44 followed by one int.
	 */
	public final void sendIntH(int value) {

		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 44);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 102 carries the item's bonus byte and then an int. The item must not be null.
	 */
	public final void sendCardInt(TimedItem item, int value) {
		PacketStream packet = null;

		try {

			packet = new PacketStream((byte) 102);
			packet.getDataOutput().writeByte(item.bonus);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type -14 followed by the value as a short. The loop over Session.selectedList writes nothing
	 * into the packet.
	 */
	public final void sendShortM(int value) {
		PacketStream packet = null;

		for (int i = 0; i < Session.selectedList.size(); i++) {
			Session.selectedList.elementAt(i);
		}

		try {

			packet = new PacketStream((byte) -14);
			packet.getDataOutput().writeShort(value);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 65 followed by one int.
	 */
	public final void sendIntR(int value) {
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 65);
			packet.getDataOutput().writeInt(value);

			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type -12 followed by one byte.
	 */
	public final void sendN(int value) {
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) -12);
			packet.getDataOutput().writeByte(value);

			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 24 followed by one string.
	 */
	public final void sendStringX(String text) {
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 24);
			packet.getDataOutput().writeUTF(text);

			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 16 followed by one byte.
	 */
	public final void sendZeta(int value) {
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 16);
			packet.getDataOutput().writeByte(value);

			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 83 with no payload.
	 */
	public final void sendSignalA() {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 83);
			connection.enqueue(packet);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -30, sub-command -85, with no payload. Group -28 uses -85 in sendByteAndInt.
	 */
	public final void sendSignalB() {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -85);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -30, sub-command -88, with no payload.
	 */
	public final void sendSignalZ() {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -88);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -69, with no payload.
	 */
	public final void sendSignalCd() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -69);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -113, with no payload.
	 */
	public final void sendRequestKill() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -113);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -82, with no payload.
	 */
	public final void sendSignalM() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -82);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -91, with no payload.
	 */
	public final void sendSignalI() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -91);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -112, with no payload.
	 */
	public final void sendSignalE() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -112);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -120, with no payload.
	 */
	public final void sendSignalV() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -120);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -114, with no payload.
	 */
	public final void sendSignalG() {

		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -114);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 46 with no payload.
	 */
	public final void sendSignalQ() {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 46);
			connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -30, sub-command -77, with no payload.
	 */
	public final void sendSignalK() {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -77);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 56 with no payload.
	 */
	public final void sendSignalO() {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 56);
			connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type -17 with no payload. There is no try here, so a failure in enqueue skips the close and
	 * reaches the caller.
	 */
	public final void sendSignalJ() {
		PacketStream packet = new PacketStream((byte) -17);
		this.connection.enqueue(packet);
		packet.close();
	}

	/**
	 * Group -28, sub-command -119, with no payload.
	 */
	public final void sendSignalW() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -119);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -79, with no payload.
	 */
	public final void sendSignalN() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -79);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 36 with no payload.
	 */
	public final void sendSignalL() {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 36);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -92, with no payload.
	 */
	public final void sendSignalH() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -92);
			connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command -111, with no payload.
	 */
	public final void sendSignalF() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -111);
			connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 57 with no payload.
	 */
	public final void sendSignalP() {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 57);
			connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type -10 with no payload.
	 */
	public final void sendSignalS() {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) -10);
			connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command -101, with no payload. openTransport forwards here.
	 */
	public final void sendSignalXHorse() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -101);
			connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command -122, with no payload. Group -29 uses -122 in sendStringLogin.
	 */
	public final void sendSignalT() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -122);
			connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type -9 with no payload.
	 */
	public final void sendSignalR() {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) -9);
			connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command -72, followed by Session.sessionId as a byte.
	 */
	public final void sendFlag() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -72);
			packet.getDataOutput().writeByte(Session.sessionId);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 80 followed by one int.
	 */
	public final void sendIntP(int value) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 80);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command -89, followed by one int.
	 */
	public final void sendIntAg(int value) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -89);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command -104, followed by two ints in argument order.
	 */
	public final void sendIntPair(int first, int second) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -104);
			packet.getDataOutput().writeInt(first);
			packet.getDataOutput().writeInt(second);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 66 followed by one int.
	 */
	public final void sendIntL(int value) {
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 66);
			packet.getDataOutput().writeInt(value);

			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type 68 followed by one int.
	 */
	public final void sendIntS(int value) {
		PacketStream packet = null;
		try {

			packet = new PacketStream((byte) 68);
			packet.getDataOutput().writeInt(value);

			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -30, sub-command -103, with the value written as one byte.
	 */
	public final void sendIntE(int value) {
		PacketStream packet = null;
		try {

			packet = buildPacketC((byte) -103);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -30, sub-command -93, with the value written as one byte. sendByteV forwards here.
	 */
	public final void sendIntVv(int value) {
		PacketStream packet = null;
		try {

			packet = buildPacketC((byte) -93);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -30, sub-command -76, followed by one boolean.
	 */
	public final void sendBoolean(boolean b) {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -76);
			packet.getDataOutput().writeBoolean(b);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -28, sub-command -109, with the value written as one byte.
	 */
	public final void sendIntU(int value) {
		PacketStream packet = null;
		try {

			packet = buildPacketB((byte) -109);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Type -22 followed by two strings in argument order.
	 */
	public final void sendTwoStrings(String first, String second) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) -22);
			packet.getDataOutput().writeUTF(first);
			packet.getDataOutput().writeUTF(second);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}

	}

	/**
	 * Group -30, sub-command -84, with no payload.
	 */
	public final void sendSignalC84() {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -84);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -30, sub-command -106, with no payload.
	 */
	public final void sendSignalC106() {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -106);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -30, sub-command -107, with no payload.
	 */
	public final void sendSignalC107() {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -107);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command -121, with no payload.
	 */
	public final void sendSignalB121() {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -121);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	// Only the first two values are sent
	public final void sendBytePair47(int first, int second, int third) {
		PacketStream packet = null;
		try {
			// Type 47 followed by first and second as bytes. sendTriple forwards here.
			packet = new PacketStream((byte) 47);
			packet.getDataOutput().writeByte(first);
			packet.getDataOutput().writeByte(second);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 45 carries the int, a count of the non-null items, and then their bonus bytes.
	 */
	public final void sendIntWithItems(int value, TimedItem[] items) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 45);
			packet.getDataOutput().writeInt(value);
			// Counting in a first pass lets the count byte come before the items. For example, [a,
			// null, b] sends 2, then a.bonus and b.bonus.
			int count = 0;
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null)
					count++;
			}
			packet.getDataOutput().writeByte(count);
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null)
					packet.getDataOutput().writeByte(items[i].bonus);
			}
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -30, sub-command -65, followed by one string.
	 */
	public final void sendStringC65(String text) {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -65);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 117 carries a byte 0 and then the value as a byte.
	 */
	public final void sendZeroAndByte(int value) {
		try {
			PacketStream packet = new PacketStream((byte) 117);
			packet.getDataOutput().writeByte(0);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Group -30, sub-command -67, then the name, the data length as an int, the raw bytes and the
	 * kind byte. The length prefix marks where the raw bytes end and kind begins. The data array
	 * must not be null.
	 */
	public final void sendStringBytes(String name, byte[] data, byte kind) {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -67);
			packet.getDataOutput().writeUTF(name);
			packet.getDataOutput().writeInt(data.length);
			packet.getDataOutput().write(data);
			packet.getDataOutput().write(kind);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 121 carries the kind byte and then the text.
	 */
	public final void sendByteString(byte kind, String text) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 121);
			packet.getDataOutput().writeByte(kind);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -30, sub-command -70, followed by one byte.
	 */
	public final void sendByteC70(int value) {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -70);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -30, sub-command -87, followed by one byte. Group -28 uses -87 in sendStringEt.
	 */
	public final void sendByteC87(int value) {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -87);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 113 followed by a short.
	 */
	public final void sendShort113(int value) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 113);
			packet.getDataOutput().writeShort(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 108 followed by one byte.
	 */
	public final void sendByte108(int value) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 108);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 118 puts the text first and the short second, the reverse of the parameter order.
	 */
	public final void sendStringShort(short value, String text) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 118);
			packet.getDataOutput().writeUTF(text);
			packet.getDataOutput().writeShort(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command -97. The int goes first and the text second, even though text is the
	 * first parameter. sendStringInt forwards here.
	 */
	public final void sendIntString(String text, int value) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -97);
			packet.getDataOutput().writeInt(value);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 106 followed by one int.
	 */
	public final void sendInt106(int value) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 106);
			packet.getDataOutput().writeInt(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command 122, followed by the kind byte and the short written as one byte.
	 */
	public final void sendTwoBytesB122(byte kind, short value) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) 122);
			packet.getDataOutput().writeByte(kind);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Same header as sendTwoBytesB122, with the kind fixed at 4. sendFourAndByte(v) writes the
	 * same bytes as sendTwoBytesB122((byte) 4, v).
	 */
	public final void sendFourAndByte(byte value) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) 122);
			packet.getDataOutput().writeByte(4);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command -61, followed by Session.sessionId as a byte and then the text.
	 */
	public final void sendSessionString(String text) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -61);
			packet.getDataOutput().writeByte(Session.sessionId);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 17 followed by one byte.
	 */
	public final void sendByte17(int value) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 17);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 15 followed by one byte.
	 */
	public final void sendByte15(int value) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 15);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 107 followed by one byte.
	 */
	public final void sendByte107(int value) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 107);
			packet.getDataOutput().writeByte(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Closes the menu and sends type 20 with the bonus byte of each non-null item, with no count.
	 */
	public final void sendItems20(TimedItem[] items) {
		GameScreen.instance.closeMenu();
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 20);
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null)
					packet.getDataOutput().writeByte(items[i].bonus);
			}
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 40 followed by a short.
	 */
	public final void sendShort40(int value) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 40);
			packet.getDataOutput().writeShort(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command -108, followed by a short.
	 */
	public final void sendShortB108(int value) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -108);
			packet.getDataOutput().writeShort(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -30, sub-command -109, followed by a byte and then a short.
	 */
	public final void sendByteShort(int byteValue, int shortValue) {
		PacketStream packet = null;
		try {
			packet = buildPacketC((byte) -109);
			packet.getDataOutput().writeByte(byteValue);
			packet.getDataOutput().writeShort(shortValue);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 94 carries an int and then a byte.
	 */
	public final void sendIntByte(int intValue, int byteValue) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 94);
			packet.getDataOutput().writeInt(intValue);
			packet.getDataOutput().writeByte(byteValue);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Closes the menu and sends type 124, led by the action byte. Action 0 adds first, second and
	 * the non-null items; action 1 adds second and the items; actions 2 and 3 add only second; any
	 * other value sends the action byte alone.
	 */
	public final void sendItemAction(byte action, TimedItem first, TimedItem second, TimedItem[] items) {
		GameScreen.instance.closeMenu();
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 124);
			packet.getDataOutput().writeByte(action);
			// first is read only for action 0, second only for actions 0 to 3, and items only for
			// actions 0 and 1. Arguments for other actions may be null.
			if (action == 0) {
				packet.getDataOutput().writeByte(first.bonus);
				packet.getDataOutput().writeByte(second.bonus);
				for (byte i = 0; i < items.length; i++) {
					if (items[i] != null)
						packet.getDataOutput().writeByte(items[i].bonus);
				}
			} else if (action == 1) {
				packet.getDataOutput().writeByte(second.bonus);
				for (byte i = 0; i < items.length; i++) {
					if (items[i] != null)
						packet.getDataOutput().writeByte(items[i].bonus);
				}
			} else if (action == 2 || action == 3) {
				packet.getDataOutput().writeByte(second.bonus);
			}
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 125 with selector byte 2 and then a short. sendShortOne uses selector 1.
	 */
	public final void sendShortTwo(int value) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 125);
			packet.getDataOutput().writeByte(2);
			packet.getDataOutput().writeShort(value);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	// Mode 1 or 2 sends both lists; otherwise only the non-empty one is sent
	public final void sendEntriesAndActors(SyncVector entries, SyncVector actors, int mode) {
		PacketStream packet = null;
		// Mode 0 sends nothing. When both lists have elements, type 4 for mode 1 or type 73 for
		// mode 2 carries an entry count, the entry indexes and the actor ids. When only one list
		// has elements, type 60 or 61 carries just that list with no count, regardless of the
		// non-zero mode.
		if (mode != 0) {
			try {
				if (entries.size() > 0 && actors.size() > 0) {
					if (mode == 1)
						packet = new PacketStream((byte) 4);
					else if (mode == 2)
						packet = new PacketStream((byte) 73);
					// Only the entry count is written. The actor ids that follow have no count of
					// their own.
					packet.getDataOutput().writeByte(entries.size());
					for (int i = 0; i < entries.size(); i++) {
						CardRef entry = (CardRef) entries.elementAt(i);
						packet.getDataOutput().writeByte(entry.index);
					}
					for (int i = 0; i < actors.size(); i++) {
						Actor2 actor;
						// A null actor is sent as id -1, so there is still one int per position.
						if ((actor = (Actor2) actors.elementAt(i)) != null)
							packet.getDataOutput().writeInt(actor.id);
						else
							packet.getDataOutput().writeInt(-1);
					}
				} else if (entries.size() > 0) {
					// Entry indexes follow directly after the type byte, one byte each.
					packet = new PacketStream((byte) 60);
					for (int i = 0; i < entries.size(); i++) {
						CardRef entry = (CardRef) entries.elementAt(i);
						packet.getDataOutput().writeByte(entry.index);
					}
				} else if (actors.size() > 0) {
					packet = new PacketStream((byte) 61);
					for (int i = 0; i < actors.size(); i++) {
						// In this branch every element must be a non-null Actor2, unlike in the
						// combined branch.
						Actor2 actor = (Actor2) actors.elementAt(i);
						packet.getDataOutput().writeInt(actor.id);
					}
				}
				// packet stays null when neither list has elements, so nothing is queued. This
				// method never closes the packet.
				if (packet != null)
					this.connection.enqueue(packet);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Closes the menu and sends type 13 with two bytes. The short is added only when amount is
	 * above 1, so an amount of 1 gives a two-byte payload and 5 gives four bytes.
	 */
	public final void sendTwoBytesAndShort(int first, int second, int amount) {
		GameScreen.instance.closeMenu();
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 13);
			packet.getDataOutput().writeByte(first);
			packet.getDataOutput().writeByte(second);
			if (amount > 1)
				packet.getDataOutput().writeShort(amount);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Group -28, sub-command -70, followed by one string.
	 */
	public final void sendStringB70(String text) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -70);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type -21 with only the text. sendStringFriendAndBye adds a kind byte under the same type.
	 */
	public final void sendStringNeg21(String text) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) -21);
			packet.getDataOutput().writeUTF(text);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	/**
	 * Type 28 followed by two bytes. Errors are swallowed without printing, and the close runs
	 * only on success.
	 */
	public final void sendBytePair28(int first, int second) {
		PacketStream packet = new PacketStream((byte) 28);
		try {
			packet.getDataOutput().writeByte(first);
			packet.getDataOutput().writeByte(second);
			this.connection.enqueue(packet);
			packet.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Type 25 carries a count byte and then each actor's id as an int. Every element must be a
	 * non-null Actor2.
	 */
	public final void sendActorIds(SyncVector actors) {
		PacketStream packet = null;
		try {
			packet = new PacketStream((byte) 25);
			packet.getDataOutput().writeByte(actors.size());
			for (int i = 0; i < actors.size(); i++) {
				Actor2 actor = (Actor2) actors.elementAt(i);
				packet.getDataOutput().writeInt(actor.id);
			}
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	static {
		// Runs once when the class is loaded, so the fields are set before any instance method
		// reads them.
		tagA = decodeString(new byte[]{});
		tagB = decodeString(new byte[]{});
		tagC = decodeString(new byte[]{});
		propertyKey = decodeString(new byte[]{});
		keyString = decodeString(new byte[]{});
		if (keyString.length() == 0) keyString = MainMenu2.idKey; // the saved device id is read where MainMenu2 keeps it
		errorMessage = decodeString(new byte[]{});
		new SyncVector();
	}

	// Decodes an encoded string literal; the last two bytes hold a checksum, a mismatch yields ""
	private static String decodeString(byte[] data) {
		byte[] key = {};
		if (key.length == 0) return "";
		// The last two bytes are the checksum, so data must hold at least two bytes. A two-byte
		// input decodes to nothing.
		int length = data.length - 2;
		byte[] decoded = new byte[length];

		// Each byte is XORed with (i*13)&0xff and with key[(i*7+3)&15], then key[i&15] is
		// subtracted and the low eight bits are kept. Because the indexes reach 15, a non-empty
		// key must have at least 16 bytes.
		for (int i = 0; i < length; i++) {
			int value = data[i] & 0xff;
			// Java's * binds tighter than &, so for i = 2 the mask is 26 and the key indexes are
			// 17&15 = 1 and 2&15 = 2.
			int mask = i * 13 & 0xff;
			int keyByte = key[i * 7 + 3 & 0x0F] & 0xff;
			int mixed = value ^ mask ^ keyByte;
			int shifted = mixed - (key[i & 0x0F] & 0xff);
			decoded[i] = (byte) (shifted & 0xff);
		}

		int checksum = 0;

		// A rolling hash kept to 16 bits: bytes 1 and then 2 give 1, then 31*1 + 2 = 33.
		for (int i = 0; i < length; i++) {
			int scaled = 31 * checksum;
			int sum = scaled + (decoded[i] & 0xff);
			checksum = sum & 0xffff;
		}

		// The high byte comes first, so trailing bytes 0x00 and 0x21 give 33, which matches the
		// example above.
		int expected = (data[length] & 0xff) << 8 | data[length + 1] & 0xff;

		if (checksum != expected) {
			return "";
		}

		String result;
		try {
			// Bytes that pass the check are read as UTF-8. An encoding failure also yields "".
			result = new String(decoded, 0, length, "UTF-8");
		} catch (Exception ex) {
			result = "";
		}

		return result;
	}


	// Combat mode (0 peace, 3 fight): the byte sender sendIntVv under its other name.
	public final void sendByteV(int mode) {
		// Forwards the argument unchanged, so the wire bytes are those of sendIntVv.
		sendIntVv(mode);
	}

	// Targets a monster by its object id: group -28, sub-command -98 (a free one of the group, chosen here: no existing sender has this call's form and name).
	public final void sendTarget(short objectId) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -98);
			// The object id is sent as a two-byte short.
			packet.getDataOutput().writeShort(objectId);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	// Targets a character by id: group -28, sub-command -96 (a free one of the group, chosen here: no existing sender has this call's form and name).
	public final void sendTargetId(int actorId) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -96);
			// The actor id is sent as a four-byte int.
			packet.getDataOutput().writeInt(actorId);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	// Asks a player for a battle: group -28, sub-command -86 (a free one of the group, chosen here: no existing sender has this call's form and name).
	public final void sendTargetRequest(int playerId) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -86);
			// The player id is sent as a four-byte int after the two header bytes.
			packet.getDataOutput().writeInt(playerId);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	// An action on the viewed player: group -28, sub-command -84 (a free one of the group, chosen here: no existing sender has this call's form and name).
	public final void sendIntJ(int playerId) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -84);
			// Same layout as sendTargetRequest, under sub-command -84.
			packet.getDataOutput().writeInt(playerId);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	// Revives a party member: group -28, sub-command -83 (a free one of the group, chosen here: no existing sender has this call's form and name).
	public final void sendRevive(int playerId) {
		PacketStream packet = null;
		try {
			packet = buildPacketB((byte) -83);
			// The player id is sent as an int. Group -30 uses -83 for a string in sendStringV.
			packet.getDataOutput().writeInt(playerId);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	// Repeats the last action: group -28, sub-command -81 (a free one of the group, chosen here: no existing sender has this call's form and name).
	public final void sendRepeatAction() {
		PacketStream packet = null;
		try {
			// Only the two header bytes are sent.
			packet = buildPacketB((byte) -81);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	// Confirms the turn of a battle: group -28, sub-command -80 (a free one of the group, chosen here: no existing sender has this call's form and name).
	public final void sendTurnConfirm() {
		PacketStream packet = null;
		try {
			// Only the two header bytes are sent.
			packet = buildPacketB((byte) -80);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	// Opens the transport (mount) at the player: sendSignalXHorse under its other name.
	public final void openTransport() {
		// Forwards to sendSignalXHorse, which sends group -28, sub-command -101.
		sendSignalXHorse();
	}

	// Joins: sendRequestJoin under its other name.
	public final void sendSignalJoin() {
		// Forwards to sendRequestJoin, which sends group -28, sub-command -68.
		sendRequestJoin();
	}

	// Asks for an item category: sendByteXc under its other name.
	public final void sendByteX(byte category) {
		// The byte widens to int with its sign, and the single byte written afterwards is the
		// same, so -3 sends -3.
		sendByteXc(category);
	}

	// A byte choice: group -28, sub-command -74 (a free one of the group, chosen here: no existing sender has this call's form and name).
	public final void sendByteK(int choice) {
		PacketStream packet = null;
		try {
			// The choice is sent as one byte after the group and sub-command bytes.
			packet = buildPacketB((byte) -74);
			packet.getDataOutput().writeByte(choice);
			this.connection.enqueue(packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			packet.close();
		}
	}

	// A line of an NPC's dialog (npc, line, -1): sendBytePair47 under its other name, which sends the first two.
	public final void sendTriple(int npc, int line, int third) {
		// All three values are passed on, but the packet carries npc and line.
		sendBytePair47(npc, line, third);
	}

	// A name and a number: sendIntString under its other name.
	public final void sendStringInt(String name, int value) {
		// The int is written before the name, as in sendIntString.
		sendIntString(name, value);
	}
}
