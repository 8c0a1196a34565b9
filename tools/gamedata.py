#!/usr/bin/env python3
"""Writes the invented game world into src/main/resources/data.txt.

Every name (countries, divisions, clubs, players) is built from syllables and is fictional.
The world: 5 countries, 2 divisions each (division = country*2 + tier), 16 teams a division
(team id = country*32 + tier*16 + i), 18 players a team. One record a line, fields split by TAB:

    C <country> <countryName> <baseBudget>
    D <division> <divisionName>
    T <teamId> <teamName> <shortName> <region> <tactic> <value> <kitColor>
    P <teamId> <slot> <playerName> <position> <attack> <defence> <speed> <stamina> <age>

All C lines, then all D lines, then each team's T line followed by its 18 P lines.
Deterministic (random.Random(2007)). Run: python3 tools/gamedata.py
"""
import colorsys, math, os, random

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

COUNTRIES, TEAMS_PER_DIV, PLAYERS = 5, 16, 18
POSITIONS = [0] * 2 + [1] * 6 + [2] * 6 + [4] * 4        # by slot: keeper, defender, midfielder, forward

# Real place, club, league and player names the syllable generator could stumble into; any
# generated word matching one (case-insensitively) is thrown away and drawn again.
REAL = set(w.lower() for w in """
Narvik Larvik Bergen Molde Skien Bodo Tromso Malmo Lund Orebro Umea Gavle Vasteras Boras Kalmar
Karlstad Halmstad Ystad Odense Aarhus Vejle Horsens Randers Esbjerg Brondby Herning Viborg Aalborg
Turku Tampere Oulu Espoo Vaasa Kotka Lahti Pori Bremen Essen Hamm Kiel Jena Aue Fulda Mainz Koln
Berlin Dresden Leipzig Hamburg Munich Bayern Gladbach Schalke Bochum Dortmund Aachen Bielefeld
Ajax Feyenoord Utrecht Twente Breda Emmen Zwolle Venlo Almelo Heerenveen Groningen Vitesse Arnhem
Roma Lazio Milan Inter Torino Parma Genoa Napoli Siena Lecce Bari Empoli Udine Verona Monza Como
Pisa Padova Modena Cesena Ancona Catania Palermo Messina Sassari Juve Juventus Fiorentina Atalanta
Sevilla Betis Cadiz Elche Getafe Girona Malaga Osasuna Valencia Villarreal Levante Almeria Huesca
Eibar Oviedo Gijon Murcia Leganes Alaves Rayo Celta Deportivo Lugo Vigo Leon Soria Toledo Avila
Lyon Lille Nice Metz Nantes Rennes Brest Lens Caen Reims Troyes Angers Lorient Nimes Dijon Tours
Sedan Niort Laval Nancy Monaco Paris Marseille Bordeaux Toulouse Auxerre Bastia Ajaccio Amiens
Porto Braga Benfica Sporting Maritimo Leiria Chaves Faro Setubal Guimaraes Boavista Belenenses
Celtic Rangers Hearts Hibernian Dundee Aberdeen Motherwell Kilmarnock Livingston Falkirk Ayr
Arsenal Chelsea Everton Fulham Leeds Derby Hull Bolton Wigan Reading Watford Burnley Barnsley
Luton Stoke Preston Millwall Brentford Sunderland Walsall Bury Crewe Exeter Yeovil Wycombe
Galatasaray Besiktas Fenerbahce Trabzon Bursa Konya Rize Sivas Kayseri Samsun Izmir
Olympiakos Panathinaikos Aris Paok Larissa Xanthi Volos Lamia Sparta Slavia Zlin Brno Plzen Opava
Legia Lech Wisla Gornik Slask Pogon Korona Zaglebie Dinamo Steaua Rapid Astra Viitorul Zenit
Spartak Lokomotiv Torpedo Rostov Krasnodar Ural Amkar Anzhi Terek Shakhtar Dnipro Vorskla Kyiv
Basel Zurich Bern Thun Sion Lugano Aarau Servette Luzern Salzburg Graz Linz Tirol Austria Admira
Anderlecht Brugge Genk Gent Lierse Mechelen Lokeren Zulte Eupen Charleroi Standard Liege Mons
Boca River Racing Colon Lanus Banfield Tigre Velez Olimpo Nacional Penarol Danubio Santos Gremio
Vasco Bahia Sport Ceara Goias Parana Coritiba Palmeiras Flamengo Fluminense Botafogo Cruzeiro
Norway Sweden Denmark Finland Iceland Germany France Spain Italy Portugal Greece Turkey Poland
Russia Ukraine Brazil Chile Peru Bolivia Uruguay Mexico Canada Japan China Korea Ghana Nigeria
Mali Togo Benin Chad Niger Kenya Egypt Libya Oman Qatar Iran Iraq Yemen Syria Cuba Haiti Fiji
Samoa Tonga Nauru Palau Malta Cyprus Latvia Estonia Albania Serbia Croatia Bosnia Kosovo Wales
England Scotland Ireland Belgium Holland Austria Hungary Romania Bulgaria Moldova Armenia Georgia
Andorra Monaco Liechtenstein Luxembourg Slovakia Slovenia Czechia Belarus Lithuania Latvia
Kazakhstan Israel Jordan Lebanon Gabon Congo Angola Zambia Malawi Sudan Eritrea Somalia Guinea
Lima Quito Bogota Caracas Madrid Lisbon Rome Oslo Bergen Riga Vilnius Tallinn Minsk Kiev Sofia
Athens Vienna Prague Warsaw Budapest Berne Dublin Cork Derry Belfast London Cardiff Swansea
Pele Maradona Messi Ronaldo Zidane Cruyff Kaka Rivaldo Romario Zico Garrincha Eusebio Figo Puskas
Beckham Rooney Kane Henry Platini Baggio Totti Maldini Baresi Pirlo Buffon Zoff Nesta Rossi
Muller Kahn Klose Ballack Lahm Neuer Ozil Kroos Gotze Reus Hummels Boateng Schweinsteiger Podolski
Xavi Iniesta Puyol Raul Casillas Torres Villa Ramos Pique Busquets Alonso Silva Costa Santos
Lampard Gerrard Terry Owen Shearer Cole Scholes Giggs Keane Cantona Bergkamp Vieira Pires Drogba
Eto Essien Toure Yaya Salah Mane Kante Pogba Mbappe Griezmann Benzema Ribery Makelele Thuram
Larsson Ibrahimovic Schmeichel Laudrup Solskjaer Riise Litmanen Hyypia Forlan Suarez Cavani
Batistuta Crespo Riquelme Tevez Aguero Higuain Zanetti Simeone Veron Kempes Sivori Valdano
Nedved Rosicky Cech Lewandowski Boniek Lato Hagi Stoichkov Shevchenko Yashin Blokhin Belanov
Gullit Basten Rijkaard Koeman Davids Seedorf Kluivert Robben Persie Sneijder Neeskens Krol
Nike Adidas Puma Umbro Kappa Lotto Diadora Mizuno Errea Joma Hummel Reebok Nokia Sony Fiat Opel
Gloft Kodak Canon Sega Atari Volvo Saab Scania Ikea Lego Skoda Tata Kia Audi Seat Rover Mini
Bryne Sogndal Brann Viking Start Lyn Stabaek Hodd Ranheim Jerv Raufoss Sandnes Stord Trysil
Drava Morava Vltava Sava Krava Marina Mirano Varano Verano Orvieto Azuma Otara Nyanga Ulanga
Mbanga Xanga Brava Tzara Otakuma Zlinek Quelle Kwaku Mlava Mlawa Mbemba Akala Akande Gormley Marvelli Plavsic Akara Provo Otaku Aketi Ibukota Plec Zdice Tolbridge Vlava Sestina Ndebele Zamara Zamora Numa Clemson Brice Price Uganda Rwanda Nubia Tupelo Yarnton Akaba Aqaba Ekiti Brovo Bravo Kravany Camona Lorena Tina Sala
Torvik Vikings Titan Titans Olymp Olimp Atlas Eagle Lion Lions Stars Real Atletico Athletic
Dynamo Union United City Town Rovers Wanderers Albion Villa Athletico Sportiva Olympique
""".split())

# Per-country sound: place onsets, vowels, middles and endings, country endings, the chance of a
# middle syllable, and surname parts.
STYLES = [
    dict(on="Sk Br Hv Tr Gl Kr Fj Sv Dr Vr Hj Sn Bl Fl Gr Tj Kv Ost".split(), vo="a e o y ei".split(),
         mid="l r n st k v d".split(), end="vik mark strand holm dal sund ness fjord by".split(),
         cend="mark rike heim land".split(), midp=0.3,
         sur_a="Hjor Brev Skai Tolv Ulm Vesk Grynd Kval Rimb Sjov Trel Ajv Dolg Flak Ynn Egv Kolv Snar Frek Glim Jard Rask Tyv Hekk".split(),
         sur_b="sen sson rud vold stad gaard heim dahl ness lien".split()),
    dict(on="Ml Br Kv Zl Pr Sv Dr Gr Tv Vl Str Hrv Zd Sm Kr Pl Bl Vr".split(), vo="a o e i u".split(),
         mid="sl dr v n ch z r".split(), end="ovo ava ograd inek any ec ovka ijen ovac ezh".split(),
         cend="ovia ania evia ska".split(), midp=0.35,
         sur_a="Drav Zvel Kroz Brnt Stjav Vulk Zorb Ralt Hreb Vesh Todr Plev Gorz Vrant Slob Kresv Kvet Mrak Sokl Blaz Trnk Vidr Grob Lesk".split(),
         sur_b="ic ovic ek iak ov ar enko ski nik ja".split()),
    dict(on="Qu Orv Zeb Vesc Lorb Tarv Ramb Frel Culm Dav Nerz Pelv Gorm Liv Sest Brav".split(),
         vo="a e i o ue".split(), mid="r l nc dr v st g".split(),
         end="ezza ano era ina ona oria elle ago ente".split(), cend="ria enza iola ena".split(), midp=0.4,
         sur_a="Velt Corz Bregn Murv Tesq Lurd Fenz Palv Rinz Gaspr Orbel Savr Zand Demr Querl Belv Cuzz Ferv Trev Sciar Dolc Mirr Vizz Brenz".split(),
         sur_b="etti ano ini ardo ucci ero one esco elli azzi iero".split()),
    dict(on="Quel Dorn Brim Wex Tarn Skel Orv Hask Plen Gisb Vell Rund Thrum Culv Elsk Pridd Steg Mab".split(),
         vo="a e o i".split(), mid="l m n st r th ck".split(),
         end="bury ford ley worth combe wick field mouth ton".split(), cend="land mere shire".split(), midp=0.12,
         sur_a="Brask Thim Welk Grum Drun Quill Harv Morn Fesk Tolb Yarn Clem Sparr Bruck Helv Nobb Pilk Hobb Tamb Stob Lask Vork Fenn Brell".split(),
         sur_b="ley ton well by wick ford son more field ridge cott".split()),
    dict(on="Tz Ix Ak Mb Ol Xa Ek Ny Ot Ul Az Tup Nd Kw Ib Fum Zy Og".split(), vo="a e i o u".split(),
         mid="m n l k t y".split(), end="eti uma ota aku enge ilo ara obi ombe".split(),
         cend="owe umbe akwe imbo".split(), midp=0.45,
         sur_a="Aka Nde Obu Tem Kwa Ulo Yar Ozi Ten Ika Dum Ado Fem Kel Sun Nwo Tebo Ugo Bako Ezu Moku Dafe Lemo Buno".split(),
         sur_b="bele ndu ongo ake etu iya oro ala umi ede afo isa".split()),
]
# Generic club words that go with the place word; which ones depends on the country's style.
STYLE_SUFFIX = [["FC", "IF", "City"], ["FK", "Sport", "City"], ["AC", "Sport", "City"],
                ["Town", "City", "Rovers"], ["FC", "Stars", "City"]]
VOWELS = "aeiouy"


def join(*parts):
    """Glue syllables; where a vowel meets a vowel, one is dropped: the left one (Gr+o+ovo = Grovo)
    unless that would eat into the first part (Qu+e+ra = Quera)."""
    w, keep = "", len(parts[0])
    for p in parts:
        while w and p and w[-1] in VOWELS and p[0] in VOWELS and not w.lower().endswith("qu"):
            if len(w) > keep:
                w = w[:-1]
            else:
                p = p[1:]
        w += p
    return w.capitalize()


def pronounceable(w):
    """No three vowels or four consonants in a row, no doubled vowels, no letter three times running,
    no repeated consonant-led pair."""
    w = w.lower()
    vow = [c in VOWELS for c in w]
    for i in range(len(w) - 2):
        if vow[i] and vow[i + 1] and vow[i + 2]:
            return False
    for i in range(len(w) - 3):
        if not (vow[i] or vow[i + 1] or vow[i + 2] or vow[i + 3]):
            return False
    if any(w[i] == w[i + 1] == w[i + 2] for i in range(len(w) - 2)) or "vv" in w or "jv" in w[1:]:
        return False
    if any(w[i:i + 2] in w[i + 2:] and w[i] not in VOWELS for i in range(len(w) - 3)):
        return False                            # no stutter like Dradrograd or Sveiveiholm
    return not any(v + v in w for v in VOWELS)


class World:
    def __init__(self, rng):
        self.rng = rng
        self.used = set()                       # every place word used so far (lower case)
        self.team_names = set()

    def ok(self, w):
        return w.isalpha() and w.isascii() and w.lower() not in REAL

    def place(self, style, maxlen, tries=10000, kind="town", spread=None):
        """A new place word in the given style, at most maxlen letters, never used before.
        kind: "town" (onset, vowel, maybe a middle syllable, ending), "short" (onset, vowel, middle,
        vowel: division names) or "country" (with a country ending). spread: a dict counting the
        onsets and endings already used in this division, so a division's names differ."""
        st, r = STYLES[style], self.rng
        for _ in range(tries):
            on, end = r.choice(st["on"]), None
            parts = [on, r.choice(st["vo"])]
            if kind == "short":
                parts += [r.choice(st["mid"]), r.choice(st["vo"])]
            else:
                if r.random() < st["midp"]:
                    parts += [r.choice(st["mid"]), r.choice(st["vo"])]
                end = r.choice(st["cend"] if kind == "country" else st["end"])
                parts.append(end)
            w = join(*parts)
            if not ((4 if kind == "short" else 5) <= len(w) <= maxlen and pronounceable(w) and self.ok(w)) or w.lower() in self.used:
                continue
            if spread is not None and (spread.get(("on", on), 0) >= 2 or spread.get(("end", end), 0) >= 3):
                continue
            self.used.add(w.lower())
            if spread is not None:
                spread[("on", on)] = spread.get(("on", on), 0) + 1
                spread[("end", end)] = spread.get(("end", end), 0) + 1
            return w
        if tries < 10000:
            return None
        raise RuntimeError("no place name")

    def surname(self, style, taken):
        st, r = STYLES[style], self.rng
        for _ in range(10000):
            if r.random() < 0.2:
                w = join(r.choice(st["sur_a"]).lower(), r.choice("aeio"), r.choice(st["sur_b"]))
            else:
                w = join(r.choice(st["sur_a"]).lower(), r.choice(st["sur_b"]))
            if 4 <= len(w) <= 9 and pronounceable(w) and self.ok(w) and w not in taken:
                taken.add(w)
                return w
        raise RuntimeError("no surname")

    def team_name(self, style, spread):
        r = self.rng
        while True:
            if r.random() < 0.6:
                base = self.place(style, 12, 2000, spread=spread)
                if base is None:
                    continue
                name = base
            else:
                suf = r.choice(STYLE_SUFFIX[style])
                base = self.place(style, 11 - len(suf), 300, spread=spread)
                if base is None:
                    continue
                if suf in ("City", "Town", "Rovers", "Sport", "Stars") or r.random() < 0.5:
                    name = base + " " + suf
                else:
                    name = suf + " " + base
            if len(name) <= 12 and name.lower() not in self.team_names:
                self.team_names.add(name.lower())
                return name, base


def short_name(name, base, taken, rng):
    letters = [c for c in base.upper() if c.isalpha()]
    cands = [letters[0] + letters[1] + letters[2]]
    if " " in name:
        other = [w for w in name.split() if w != base][0].upper()
        cands.append(letters[0] + letters[1] + other[0])
    cands += [letters[0] + letters[i] + letters[j] for i in range(1, len(letters))
              for j in range(i + 1, len(letters))]
    for c in cands:
        if c not in taken:
            taken.add(c)
            return c
    while True:
        c = letters[0] + "".join(rng.choice("ABCDEFGHKLMNPRSTVZ") for _ in range(2))
        if c not in taken:
            taken.add(c)
            return c


def kit_colour(rng, used):
    while True:
        h = rng.random()
        s = rng.uniform(0.65, 1.0)
        v = rng.uniform(0.78, 1.0)
        if rng.random() < 0.12:                 # now and then a white or near-white kit
            s = rng.uniform(0.0, 0.15)
            v = rng.uniform(0.92, 1.0)
        r, g, b = (int(round(x * 255)) for x in colorsys.hsv_to_rgb(h, s, v))
        c = "%02X%02X%02X" % (r, g, b)
        if all(abs(int(c[0:2], 16) - int(u[0:2], 16)) + abs(int(c[2:4], 16) - int(u[2:4], 16))
               + abs(int(c[4:6], 16) - int(u[4:6], 16)) > 60 for u in used):
            used.append(c)
            return c


# Position shape: offsets from the player's level for attack, defence, speed, stamina.
SHAPE = {0: (-22, 14, -6, 0), 1: (-10, 10, 0, 4), 2: (2, 0, 2, 6), 4: (12, -16, 6, 0)}
SHAPE_MEAN = sum(sum(SHAPE[p]) for p in POSITIONS) / (4.0 * len(POSITIONS))


def players(world, style, team_id, level, rng):
    """18 P lines for one team whose average player rating should be about `level`."""
    taken, lines = set(), []
    for slot, pos in enumerate(POSITIONS):
        # a few standouts and a few weak links per squad
        p_level = level + rng.gauss(0, 3.5) + (4 if rng.random() < 0.12 else 0) - (4 if rng.random() < 0.12 else 0)
        stats = []
        for k in range(4):
            v = p_level + SHAPE[pos][k] - SHAPE_MEAN + rng.gauss(0, 3)
            stats.append(max(30, min(99, int(round(v)))))
        if pos == 0:
            age = rng.randint(20, 36)
        else:
            age = max(17, min(36, int(round(rng.triangular(17, 35, 26)))))
        lines.append(["P", team_id, slot, world.surname(style, taken), pos] + stats + [age])
    return lines


def main():
    rng = random.Random(2007)
    world = World(rng)
    styles = list(range(COUNTRIES))
    rng.shuffle(styles)
    budgets = [58, 49, 41, 33, 24]             # country 0 is the richest
    wealth = [1.0, 0.8, 0.6, 0.4, 0.2]         # same order, 0..1

    c_lines, d_lines, t_blocks = [], [], []
    for c in range(COUNTRIES):
        name = world.place(styles[c], 10, kind="country")
        c_lines.append(["C", c, name, budgets[c]])

    for c in range(COUNTRIES):
        for tier in range(2):
            word = world.place(styles[c], 6, kind="short")
            while tier == 1 and word[:3] == d_lines[-1][2][:3]:
                word = world.place(styles[c], 6, kind="short")
            d_lines.append(["D", c * 2 + tier, word + (" League" if tier == 0 else " Second")])

    for c in range(COUNTRIES):
        for tier in range(2):
            shorts, colours, spread = set(), [], {}
            div = []
            for i in range(TEAMS_PER_DIV):
                # strength 0..1 along the table; top division 0.5..1, second 0..0.45
                rank = i / (TEAMS_PER_DIV - 1.0)            # 0 = strongest
                base = (1.0 - rank) * 0.5 + (0.5 if tier == 0 else 0.0)
                if tier == 1:
                    base *= 0.9
                s = base * (0.85 + 0.15 * wealth[c]) + rng.uniform(-0.015, 0.015)
                s = max(0.0, min(1.0, s))
                div.append(s)
            order = list(range(TEAMS_PER_DIV))
            rng.shuffle(order)                               # team slots are not ranked
            for i in range(TEAMS_PER_DIV):
                s = div[order[i]]
                rank = order[i]
                team_id = c * 32 + tier * 16 + i
                if tier == 0:
                    region = 4 if rank < 3 else 3 if rank < 8 else 2 if rank < 14 else 1
                else:
                    region = 2 if rank < 3 else 1 if rank < 10 else 0
                value = int(round(130 * math.exp(4.2 * s) * (0.9 + 0.2 * wealth[c])))
                value = max(100, min(9999, value))
                level = 48 + 34 * s
                name, base = world.team_name(styles[c], spread)
                short = short_name(name, base, shorts, rng)
                t = ["T", team_id, name, short, region, rng.randint(0, 2), value, kit_colour(rng, colours)]
                t_blocks.append([t] + players(world, styles[c], team_id, level, rng))

    out = os.path.join(OUT, "data.txt")
    with open(out, "w", encoding="utf-8", newline="\n") as f:
        for rec in c_lines + d_lines + [r for b in t_blocks for r in b]:
            f.write("\t".join(str(x) for x in rec) + "\n")
    print("wrote", os.path.normpath(out))


if __name__ == "__main__":
    main()
